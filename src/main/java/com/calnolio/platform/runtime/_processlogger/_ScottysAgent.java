/*
 * Registers the three process-log item classes with the beam framework. getManagedBeamIds lists
 * their full ids, and load builds the definition for one of them on request. Each definition names
 * the superclass and lists the fields in the order the class's reader constructor and $write use.
 * It also links both, so instances can be read and written.
 */
package com.calnolio.platform.runtime._processlogger;

import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableObject;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.processlogger.EntryType;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long[] getManagedBeamIds() {
        // Each entry pairs with one case in load, so an id added here needs a matching case there.
        return new long[] {
                3345779529799L, // Beam model LogEntryItem, id 6215
                3345779529801L, // Beam model TextItem, id 6217
                3345779529802L  // Beam model TimeItem, id 6218
        };
    }

    @Override
    public BeamableDef<?> load(final long beamFullId) {
        // The full id is split into a group and a local id. Only group 779 is known, the group
        // that every BEAM_INFO here uses.
        int[] parts = ScottysAgent.splitBeamId(beamFullId);
        int groupId = parts[0];
        int localId = parts[1];
        if (groupId == 779) {
            switch (localId) {
                case  6215:
                    // Field names and order must stay in step with LogEntryItem's reader
                    // constructor and $write, or read data would land in the wrong field.
                    return ScottysAgent.register(LogEntryItem.BEAM_INFO, "LogEntryItem")
                        .superClass(PersistentDeeplyImmutableBeamableObject.BEAM_INFO.beamId())
                        .field(0, "level", ProcessLogLevel.BEAM_INFO.type)
                        .field(0, "text", Types.STRING)
                        .field(0, "debugDetails", Types.nullable(Types.STRING))
                        .read(LogEntryItem::new)
                        .write((Object beam, ValueWriter writer) -> LogEntryItem.$write((LogEntryItem) beam, writer));
                case  6217:
                    return ScottysAgent.register(TextItem.BEAM_INFO, "TextItem")
                        .superClass(PersistentDeeplyImmutableBeamableObject.BEAM_INFO.beamId())
                        .field(0, "type", EntryType.BEAM_INFO.type)
                        .field(0, "text", Types.STRING)
                        .read(TextItem::new)
                        .write((Object beam, ValueWriter writer) -> TextItem.$write((TextItem) beam, writer));
                case  6218:
                    return ScottysAgent.register(TimeItem.BEAM_INFO, "TimeItem")
                        .superClass(PersistentDeeplyImmutableBeamableObject.BEAM_INFO.beamId())
                        .field(0, "type", EntryType.BEAM_INFO.type)
                        .field(0, "description", Types.STRING)
                        .field(0, "time", LocalDateTime.BEAM_INFO.type)
                        .read(TimeItem::new)
                        .write((Object beam, ValueWriter writer) -> TimeItem.$write((TimeItem) beam, writer));
            }
        }
        // An unknown group or local id yields null rather than an exception.
        return null;
    }
}
