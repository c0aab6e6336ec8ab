/*
 * Tells the beam runtime which incident types this package handles and how to build each one's
 * definition. getManagedBeamIds lists the packed ids. For a known group and local id, load unpacks
 * the id and registers the class with its name, superclass, fields, reader constructor and $write
 * function. Unknown ids yield null.
 */
package com.calnolio.platform.model.incidents;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform_api.permission.Permission;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        // Each id packs the group id into the upper 32 bits and the local id into the lower 32.
        // For example, 0x30B shifted left by 32 and ORed with 0x112F gives 0x0000030B0000112F.
        return new long[] {
                0x0000030BL << 32L | 0x112FL, // PermissionIncident
                0x0000030BL << 32L | 0x1824L, // ComponentObjectbaseIncident
                0x0000030BL << 32L | 0x1829L, // DynamicActorIncident
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public BeamableDef<?> load(long beamIdAsLong) {
        // parts[0] is taken as the group and parts[1] as the local id, reversing the packing used
        // in getManagedBeamIds.
        int[] parts = ScottysAgent.splitBeamId(beamIdAsLong);
        int groupId = parts[0];
        int localId = parts[1];

        switch (groupId) {
            case 0x0000030B:
                switch (localId) {
                    case 0x112F: /* PermissionIncident */ {
                        // The read reference uses the protected reader constructor, and the write
                        // lambda casts to the concrete type before calling $write.
                        return ScottysAgent.register(PermissionIncident.BEAM_INFO, "PermissionIncident")
                            .superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
                            .field(0, "permission", Permission.BEAM_INFO.type)
                            .read(PermissionIncident::new)
                            .write((it, w) -> PermissionIncident.$write((PermissionIncident) it, w));
                    }
                    case 0x1824: /* ComponentObjectbaseIncident */ {
                        return ScottysAgent.register(ComponentObjectbaseIncident.BEAM_INFO, "ComponentObjectbaseIncident")
                            .superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
                            .field(0, "componentId", Types.STRING)
                            .read(ComponentObjectbaseIncident::new)
                            .write((it, w) -> ComponentObjectbaseIncident.$write((ComponentObjectbaseIncident) it, w));
                    }
                    case 0x1829: /* DynamicActorIncident */ {
                        // Fields are declared in the order DynamicActorIncident writes and reads
                        // them: componentId, actorId, then the nullable parameter.
                        return ScottysAgent.register(DynamicActorIncident.BEAM_INFO, "DynamicActorIncident")
                            .superClass(PersistentDeeplyImmutableBeamableValue.BEAM_INFO.beamId())
                            .field(0, "componentId", Types.STRING)
                            .field(0, "actorId", Types.STRING)
                            .field(0, "parameter", Types.nullable(Types.ofInterface("DeeplyImmutableBeamable")))
                            .read(DynamicActorIncident::new)
                            .write((it, w) -> DynamicActorIncident.$write((DynamicActorIncident) it, w));
                    }
                }
                // A known group with an unlisted local id also ends in null.
                return null;
            default:
                return null;
        }
    }
}
