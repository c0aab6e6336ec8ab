/*
 * Holds an immutable time-stamp entry of a caller-chosen type, a description and a LocalDateTime.
 * It exposes the description as its text and the time as its only additional data. Both
 * constructors assign type, description and time before validating against BEAM_INFO. $write emits
 * them in that order, with the time as a beamable particle, so the reader constructor can consume
 * them back in sequence.
 */
package com.calnolio.platform.runtime._processlogger;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableObject;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalDateTime;
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

// Description : A time stamp item
@EnhancedBySuperJava
public final class TimeItem extends PersistentDeeplyImmutableBeamableObject implements ProcessLogItem {
    public static final BeamInfo<TimeItem> BEAM_INFO = BeamInfo.of(TimeItem.class, 779, 6218);

    private final EntryType type;

    /**
     * Returned by textValue; the time itself is only reachable as additional data.
     */
    private final String description;
    private final LocalDateTime time;

    @EnhancedBySuperJava
    public TimeItem(EntryType type, String description, LocalDateTime time) {
        this.type = type;
        this.description = description;
        this.time = time;
        // Validation runs last, so it sees all three fields assigned.
        BEAM_INFO.validate(this);
    }

    @Override
    public EntryType type() {
        return type;
    }

    @Override
    public String textValue() {
        return description;
    }

    @Override
    public boolean hasAdditionalData(Class<?> klass) {
        // Comparison is by identity, so only LocalDateTime.class itself reports data, not a
        // supertype.
        return klass == LocalDateTime.class;
    }

    @NotNull
    @Override
    public <T> T getAdditionalData(Class<T> klass) {
        // Any other class goes to the interface default instead of the time.
        if (klass == LocalDateTime.class) {
            return (T) time;
        } else {
            return ProcessLogItem.super.getAdditionalData(klass);
        }
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    @GeneratedBySuperJava
    protected TimeItem(BeamableObjectReader beamableObjectReader) throws IOException {
        super(beamableObjectReader);
        ValueReader reader = beamableObjectReader.position("type");
        // Reading starts at type, the first of the three fields written by $write.
        this.type = reader.readBeamable(EntryType.class);
        this.description = reader.readString();
        // The time is read as a particle with LocalDateTime's own BEAM_INFO, mirroring
        // writeBeamableParticle in $write.
        this.time = reader.readBeamableParticle(LocalDateTime.BEAM_INFO);
        beamableObjectReader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(TimeItem beam, ValueWriter writer) throws IOException {
        writer
                .writeBeamable(beam.type)
                .writeString   (beam.description)
                .writeBeamableParticle(beam.time)
        ;
    }

    @GeneratedBySuperJava
    @Override
    public Object _getFieldValue(int index) {
        // Superclass indices come first, staticFieldCount + 2 maps to time, and any index past
        // that throws.
        if (index < staticFieldCount) return super._getFieldValue(index);
        switch (index - staticFieldCount) {
            case 0: return this.type;
            case 1: return this.description;
            case 2: return this.time;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @GeneratedBySuperJava
    @Override
    public void _setFieldValue(int index, Object value) {
        // Every own field is final, so setting any of them throws.
        if (index < staticFieldCount) { super._setFieldValue(index, value); return; }
        switch (index - staticFieldCount) {
            case 0: throw new IllegalStateException("can't change final field 'type'");
            case 1: throw new IllegalStateException("can't change final field 'description'");
            case 2: throw new IllegalStateException("can't change final field 'time'");
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
    /**
     * Offset where this class's own field indices start.
     */
    @GeneratedBySuperJava private static final int staticFieldCount = PersistentDeeplyImmutableBeamableObject._txn_staticFieldCount();
}
