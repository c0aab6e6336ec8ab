/*
 * Registers the serialization definitions for the three model classes Node, YouniversalApp and
 * YouniversalAppRoot under vendor 779. Callers get the IDs this agent handles from
 * getManagedBeamIds and then call load with one of them. load splits the ID into vendor and class
 * parts, and each class case builds a definition naming its supertype and its fields with their
 * element types. Concrete classes also get a reader (their reader constructor) and a writer (their
 * static $write).
 */
package com.calnolio.platform.model;

import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.io.Uri;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableObject;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.string.Name;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.FilePath;
import com.calnolio.platform.model._internal.InternalYouniversalApp;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.LogEntry;
import com.calnolio.platform_api.permission.Permission;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long[] getManagedBeamIds() {
        // Each entry must match a class case in load below; an ID listed here with no case would
        // make load return null for it.
        return new long[]{
                3345779527959L,
                3345779527960L,
                3345779527988L
        };
    }

    @Override
    public BeamableDef<?> load(long beamId) {
        final int[] beamIdParts = ScottysAgent.splitBeamId(beamId);
        final int vendorId = beamIdParts[0];
        final int classId = beamIdParts[1];
        // Any other vendor falls through to the null at the end, so this agent answers only for
        // its own vendor.
        if (vendorId == 779) {
            switch (classId) {
                case 4375: // Node
                    // Node registers only its supertype and its two fields, with no reader or
                    // writer, so it is never built directly from this definition.
                    return ScottysAgent.register(Node.BEAM_INFO, "Node")
                            .superClass(PersistentBeamableObject.BEAM_INFO.beamId())
                            .field(0, "objectId", Types.LONG)
                            .field(0, "name", Name.BEAM_INFO.type);
                case 4376: // YouniversalApp
                    // The supertype is InternalYouniversalApp, whose own definition lives in the
                    // _internal agent. Nested generics are spelled out explicitly, for example
                    // propertyMap as a map from String to a map from String to Beamable, which is
                    // the per-namespace property store that PropertiesImplementation reads and
                    // writes.
                    return ScottysAgent.register(YouniversalApp.BEAM_INFO, "YouniversalApp")
                            .superClass(InternalYouniversalApp.BEAM_INFO.beamId())
                            .field(0, "resourceFiles", Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.STRING, FilePath.BEAM_INFO.type}))
                            .field(0, "propertyMap", Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.STRING, Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.STRING, Types.ofInterface("Beamable")})}))
                            .field(0, "incidents", Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.ofInterface("IncidentType"), Types.generified(WList.BEAM_INFO.type, new Type[]{Types.ofInterface("Incident")})}))
                            .field(0, "permissions", Types.generified(WList.BEAM_INFO.type, new Type[]{Permission.BEAM_INFO.type}))
                            .field(0, "log", Types.generified(WList.BEAM_INFO.type, new Type[]{LogEntry.BEAM_INFO.type}))
                            .field(0, "appDescriptor", AppDescriptor.BEAM_INFO.type)
                            .field(0, "appVersion", AppVersion.BEAM_INFO.type)
                            .field(0, "broken", Types.BOOLEAN)
                            .field(0, "appId", Uri.BEAM_INFO.type)
                            .field(0, "appRootObjectId", Types.LONG)
                            .read(YouniversalApp::new)
                            .write((self, writer) -> YouniversalApp.$write((YouniversalApp) self, writer));
                case 4404: // YouniversalAppRoot
                    return ScottysAgent.register(YouniversalAppRoot.BEAM_INFO, "YouniversalAppRoot")
                            .superClass(PersistentBeamableObject.BEAM_INFO.beamId())
                            .field(0, "nextObjectId", Types.LONG)
                            .field(0, "youniversalApps", Types.generified(WList.BEAM_INFO.type, new Type[]{YouniversalApp.BEAM_INFO.type}))
                            .field(0, "installedApps", Types.generified(WList.BEAM_INFO.type, new Type[]{InstalledYouniversalApp.BEAM_INFO.type}))
                            .field(0, "nodes", Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.LONG, Node.BEAM_INFO.type}))
                            .read(YouniversalAppRoot::new)
                            .write((self, writer) -> YouniversalAppRoot.$write((YouniversalAppRoot) self, writer));
                default:
                    // An unknown class id under this vendor returns null rather than throwing.
                    return null;
            }
        }
        return null;
    }
}
