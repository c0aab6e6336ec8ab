/*
 * Declares the abstract beamable base class for apps, registered as abstract under vendor 779,
 * class 6304. It sits between Node and YouniversalApp. It adds no serialized state: its reader
 * constructor and $write only delegate to Node. It declares the namespaced property-store
 * operations that PropertyStoreOwnerBridge and PropertiesImplementation call; both live in this
 * package, so they can reach these protected methods.
 */
package com.calnolio.platform.model._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform.model.Node;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public abstract class InternalYouniversalApp extends Node {

    public static final BeamInfo<InternalYouniversalApp> BEAM_INFO =
        BeamInfo.ofAbstract(
            InternalYouniversalApp.class,
            779,
            6304);

    @EnhancedBySuperJava
    public InternalYouniversalApp() {
        // Checks the freshly built instance against the abstract BeamInfo; the reader constructor
        // does the same after Node has consumed its fields.
        BEAM_INFO.validate(this);
    }

    /**
     * Returns the string-keyed map for one namespace; callers such as setProperty and
     * transferVirtualProperties use it without checking hasPropertyStore first.
     */
    @NotNull
    protected abstract WMap<String, Beamable> getPropertyStore(@NotNull String namespace);

    protected abstract boolean hasPropertyStore(@NotNull String namespace);

    protected abstract void removePropertyStore(@NotNull String namespace);

    @GeneratedBySuperJava
    protected InternalYouniversalApp(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(InternalYouniversalApp self, ValueWriter writer) throws IOException {
        // Writes only Node's fields because this class has none of its own; this must stay in step
        // with the reader constructor, which also reads only through super.
        Node.$write(self, writer);
    }

    @GeneratedBySuperJava
    protected static int _txn_staticFieldCount() {
        return staticFieldCount;
    }

    @GeneratedBySuperJava
    private static final int staticFieldCount = Node._txn_staticFieldCount();
}
