package com.calnolio.platform.model;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.PersistentBeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform_api.InstalledYouniversalApp;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Root object for Scotty-serialized object tree
 */
@EnhancedBySuperJava
public final class YouniversalAppRoot extends PersistentBeamableObject {
    /**
     * Identity of this type; beamId() returns it, and both constructors validate against it.
     */
    public static final BeamInfo<YouniversalAppRoot> BEAM_INFO = BeamInfo.of(YouniversalAppRoot.class, 779, 4404);
    /**
     * Accessed only through txn_get/txn_set at offset 0.
     */
    private long nextObjectId;

    private final WList<YouniversalApp> youniversalApps;
    private final WList<InstalledYouniversalApp> installedApps;
    /**
     * Keyed by each app's appRootObjectId.
     */
    private final WMap<Long, Node> nodes;

    // index of this class's first persistent field; the superclass's fields come before it
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentBeamableObject._txn_staticFieldCount();

    @EnhancedBySuperJava
    public YouniversalAppRoot() {
        // The counter starts at 0, so the first nextObjectId() on a new root returns 0.
        txn_set(0L, SUPER_FIELD_COUNT);
        youniversalApps = WList.of();
        installedApps = WList.of();
        nodes = WMap.of();
        BEAM_INFO.validate(this);
    }

    /**
     * Add an app to the root.  This will keep the various views (installedApps, nodes and youniversalApps) in sync
     * with one another.
     */
    public void add(YouniversalApp app) {
        youniversalApps.inject(app);
        // Keeps the snapshot taken now; later changes to the app need refreshInstalledApps.
        installedApps.inject(app.installedYouniversalApp());
        nodes.inject(app.appRootObjectId(), app);
    }

    /**
     * Remove an app from the root.  This will keep the various views (installedApps, nodes and youniversalApps) in sync
     * with one another.
     */
    public YouniversalApp remove(long objId) {
        // objId must be the root id of an added app whose node is a YouniversalApp.
        YouniversalApp app = (YouniversalApp) nodes.extractReturningValue(objId);
        youniversalApps.extract(app);
        // The stored entry is found by equality with a newly built value, not by id.
        installedApps.extract(app.installedYouniversalApp());
        return app;
    }

    /**
     * Refresh installedApps, adding new values, updating existing values.
     *
     * @param apps A list of InstalledYouniversalApp that should be present in the YouniversalAppRoot.installedApps
     *             property.  Assumed that each app has a corresponding YouniversalApp in nodes already and that
     *             the rootObjectId is known.
     */
    public void refreshInstalledApps(IList<InstalledYouniversalApp> apps) {
        // The entries of the given values' apps are removed, also where they show an older state
        // than the given value. Each is then replaced by a fresh snapshot built from its node, so
        // every appRootObjectId must map to a YouniversalApp in nodes.
        for (InstalledYouniversalApp app : apps) {
            installedApps.extractAll(installedApps.filter(it -> it.appRootObjectId() == app.appRootObjectId()));
            YouniversalApp uniApp = (YouniversalApp) nodes.get(app.appRootObjectId());
            installedApps.inject(uniApp.installedYouniversalApp());
        }
    }

    @NotNull
    public <T extends Node> T getNode(long rootId) {
        //noinspection unchecked
        return (T) nodes.get(rootId);
    }

    public boolean hasNode(long rootId) {
        return nodes.containsKey(rootId);
    }

    public RList<InstalledYouniversalApp> installedApps() {
        return installedApps;
    }

    public long nextObjectId() {
        // Returns the current value, then stores it plus one: 0, then 1, and so on. It goes
        // through txn_set like the other transactional fields.
        long ret = (Long) txn_get(SUPER_FIELD_COUNT);
        txn_set(ret + 1L, SUPER_FIELD_COUNT);
        return ret;
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected YouniversalAppRoot(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Read order must mirror $write: nextObjectId, youniversalApps, installedApps, nodes.
        ValueReader value = reader.position("nextObjectId");
        nextObjectId = value.readLong();
        youniversalApps = value.readBeamable(WList.class,
                new GenericReader[]{value1 -> value1.readBeamable(YouniversalApp.class)});
        installedApps = value.readBeamable(WList.class,
                new GenericReader[]{value1 -> value1.readBeamable(InstalledYouniversalApp.class)});
        nodes = value.readBeamable(WMap.class,
                new GenericReader[]{ValueReader::readLong, value1 -> value1.readBeamable(Node.class)});
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(YouniversalAppRoot root, ValueWriter writer) throws IOException {
        writer.writeLong((Long) root.txn_get(SUPER_FIELD_COUNT))
                .writeBeamable(root.youniversalApps, new GenericWriter[]{(out, app) -> out.writeBeamable((Beamable) app)})
                .writeBeamable(root.installedApps, new GenericWriter[]{(out, app) -> out.writeBeamable((Beamable) app)})
                .writeBeamable(root.nodes, new GenericWriter[]{
                        (out, id) -> out.writeLong((Long) id),
                        (out, node) -> out.writeBeamable((Beamable) node)});
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }
        // Offsets follow the declaration order; only nextObjectId (offset 0) is writable.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                return nextObjectId;
            case 1:
                return youniversalApps;
            case 2:
                return installedApps;
            case 3:
                return nodes;
            default:
                throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
        }
    }

    @Override
    @GeneratedBySuperJava
    public void _setFieldValue(int index, Object value) {
        if (index < SUPER_FIELD_COUNT) {
            super._setFieldValue(index, value);
            return;
        }
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                nextObjectId = (Long) value;
                return;
            case 1:
                throw new IllegalStateException("can't change final field 'youniversalApps'");
            case 2:
                throw new IllegalStateException("can't change final field 'installedApps'");
            case 3:
                throw new IllegalStateException("can't change final field 'nodes'");
            default:
                throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
        }
    }
}
