/*
 * Registers the single abstract class of the _internal package, InternalYouniversalApp, under
 * vendor 779, class 6304. Its definition carries only its supertype, Node, with no fields, reader
 * or writer.
 */
package com.calnolio.platform.model._internal;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform.model.Node;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long[] getManagedBeamIds() {
        return new long[]{
                // Abstract classes
                3345779529888L
        };
    }

    @Override
    public BeamableDef<?> load(long beamId) {
        final int[] beamIdParts = ScottysAgent.splitBeamId(beamId);
        final int vendorId = beamIdParts[0];
        final int classId = beamIdParts[1];
        if (vendorId == 779) {
            switch (classId) {
                case 6304: // InternalYouniversalApp
                    // Abstract types get just the supertype link; the concrete subclass
                    // definitions supply their own fields, reader and writer.
                    return ScottysAgent.register(InternalYouniversalApp.BEAM_INFO, "InternalYouniversalApp")
                            .superClass(Node.BEAM_INFO.beamId());
                default:
                    // Unknown class ids return null, as does any other vendor below.
                    return null;
            }
        }
        return null;
    }
}
