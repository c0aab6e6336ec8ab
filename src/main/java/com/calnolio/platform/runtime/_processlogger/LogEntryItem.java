/*
 * Holds an immutable log entry made of a level, a text and optional debug details, and serves it
 * through ProcessLogItem with the type fixed to LOG_ENTRY. The level and the details are offered
 * as additional data, keyed by class. Both constructors set every field before validating against
 * BEAM_INFO. $write emits the fields in the order the reader constructor reads them, and the
 * registration in this package repeats that order.
 */
package com.calnolio.platform.runtime._processlogger;

import com.calnolio.api.processlogger.ProcessLogLevel;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Description : A log entry with a level, a text and optional debug details
@EnhancedBySuperJava
public final class LogEntryItem extends PersistentDeeplyImmutableBeamableObject implements ProcessLogItem {
    public static final BeamInfo<LogEntryItem> BEAM_INFO = BeamInfo.of(LogEntryItem.class, 779, 6215);

    private final ProcessLogLevel level;
    private final String text;

    /**
     * Null means there are no debug details, and hasAdditionalData(String.class) then answers
     * false.
     */
    @Nullable
    private final String debugDetails;

    @EnhancedBySuperJava
    public LogEntryItem(ProcessLogLevel level, String text, @Nullable String debugDetails) {
        this.level = level;
        this.text = text;
        this.debugDetails = debugDetails;
        // Runs after all fields are assigned, so the check sees the finished object.
        BEAM_INFO.validate(this);
    }

    @Override
    public EntryType type() {
        return EntryType.LOG_ENTRY;
    }

    @Override
    public String textValue() {
        return this.text;
    }

    @Override
    public boolean hasAdditionalData(Class<?> klass) {
        // Classes are compared by identity, so a subclass or a supertype such as Object.class
        // never matches. The level is always present, the details only when they are non-null.
        if (klass == ProcessLogLevel.class) {
            return true;
        } else if (klass == String.class) {
            return this.debugDetails != null;
        }
        return false;
    }

    @NotNull
    @Override
    public <T> T getAdditionalData(Class<T> klass) {
        if (klass == ProcessLogLevel.class) {
            return (T) level;
        } else if (klass == String.class && debugDetails != null) {
            return (T) debugDetails;
        } else {
            return ProcessLogItem.super.getAdditionalData(klass);
        }
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    @GeneratedBySuperJava
    protected LogEntryItem(BeamableObjectReader beamableObjectReader) throws IOException {
        super(beamableObjectReader);
        // Fields are read in a fixed order starting at level (level, text, debugDetails), which
        // must match $write.
        ValueReader reader = beamableObjectReader.position("level");
        this.level = reader.readBeamable(ProcessLogLevel.class);
        this.text = reader.readString();
        this.debugDetails = reader.readNullable(ValueReader::readString);
        beamableObjectReader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(LogEntryItem beam, ValueWriter writer) throws IOException {
        writer
                .writeBeamable(beam.level)
                .writeString   (beam.text)
                .writeNullable (beam.debugDetails, ValueWriter::writeString)
        ;
    }

    @GeneratedBySuperJava
    @Override
    public Object _getFieldValue(int index) {
        // Indices below staticFieldCount belong to the superclass and this class's fields follow,
        // so staticFieldCount + 1 is text.
        if (index < staticFieldCount) return super._getFieldValue(index);
        switch (index - staticFieldCount) {
            case 0: return this.level;
            case 1: return this.text;
            case 2: return this.debugDetails;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @GeneratedBySuperJava
    @Override
    public void _setFieldValue(int index, Object value) {
        // All own fields are final, so every own index throws and only superclass indices can be
        // set.
        if (index < staticFieldCount) { super._setFieldValue(index, value); return; }
        switch (index - staticFieldCount) {
            case 0: throw new IllegalStateException("can't change final field 'level'");
            case 1: throw new IllegalStateException("can't change final field 'text'");
            case 2: throw new IllegalStateException("can't change final field 'debugDetails'");
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
    @GeneratedBySuperJava private static final int staticFieldCount = PersistentDeeplyImmutableBeamableObject._txn_staticFieldCount();
}
