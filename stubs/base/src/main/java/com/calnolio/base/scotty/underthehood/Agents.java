// Stand-in: the definitions of the ScottysAgents found by ServiceLoader, by beam id.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

final class Agents {
    private static Map<Long, BeamableDef<?>> definitions;

    private Agents() {
    }

    static synchronized BeamableDef<?> definition(long beamId) {
        if (definitions == null) {
            definitions = new HashMap<>();
            for (ScottysAgent agent : ServiceLoader.load(ScottysAgent.class)) {
                for (long managed : agent.getManagedBeamIds()) {
                    final BeamableDef<?> def = agent.load(managed);
                    if (def != null && def.writer != null) {
                        definitions.put(managed, def);
                    }
                }
            }
        }
        return definitions.get(beamId);
    }

    static BeamableDef<?> definitionFor(Object beamable) {
        final BeamInfo<?> info = BeamInfo.forClass(beamable.getClass());
        return info == null ? null : definition(info.beamId().value());
    }
}
