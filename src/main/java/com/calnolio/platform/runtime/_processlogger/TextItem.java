/*
 * Holds an immutable text entry whose entry type is chosen by the caller, and exposes that type
 * and text through ProcessLogItem with no additional data of any class. Both constructors assign
 * type then text and then validate against BEAM_INFO. $write emits the fields in that same order,
 * so a written item reads back unchanged.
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
import com.calnolio.platform_api.processlogger.EntryType;
import com.calnolio.platform_api.processlogger.ProcessLogItem;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

// Description : A text item
@EnhancedBySuperJava
public final class TextItem extends PersistentDeeplyImmutableBeamableObject implements ProcessLogItem {
    public static final BeamInfo<TextItem> BEAM_INFO = BeamInfo.of(TextItem.class, 779, 6217);

    private final EntryType type;

    private final String text;

    @EnhancedBySuperJava
    public TextItem(EntryType type, String text) {
        this.type = type;
        this.text = text;
        // Validation follows the assignments, so it sees both fields set.
        BEAM_INFO.validate(this);
    }

    /**
     * Unlike LogEntryItem, the type comes from the constructor argument, so one class serves
     * several entry kinds.
     */
    @Override
    public EntryType type() {
        return type;
    }

    @Override
    public String textValue() {
        return text;
    }

    @Override
    public boolean hasAdditionalData(Class<?> klass) {
        // No class is supported, so callers of getAdditionalData always reach the interface
        // default.
        return false;
    }

    @NotNull
    @Override
    public <T> T getAdditionalData(Class<T> klass) {
        return ProcessLogItem.super.getAdditionalData(klass);
    }

    @GeneratedBySuperJava
    public BeamId beamId() { return BEAM_INFO.beamId(); }

    @GeneratedBySuperJava
    protected TextItem(BeamableObjectReader beamableObjectReader) throws IOException {
        super(beamableObjectReader);
        // Reading starts at type and continues with text, the order $write uses.
        ValueReader reader = beamableObjectReader.position("type");
        this.type = reader.readBeamable(EntryType.class);
        this.text = reader.readString();
        beamableObjectReader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(TextItem beam, ValueWriter writer) throws IOException {
        writer
                .writeBeamable(beam.type)
                .writeString   (beam.text)
        ;
    }

    @GeneratedBySuperJava
    @Override
    public Object _getFieldValue(int index) {
        // Own fields sit after the superclass ones: staticFieldCount maps to type and
        // staticFieldCount + 1 to text, and any higher index throws.
        if (index < staticFieldCount) return super._getFieldValue(index);
        switch (index - staticFieldCount) {
            case 0: return this.type;
            case 1: return this.text;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @GeneratedBySuperJava
    @Override
    public void _setFieldValue(int index, Object value) {
        // Both own fields are final, so only superclass indices can be changed here.
        if (index < staticFieldCount) { super._setFieldValue(index, value); return; }
        switch (index - staticFieldCount) {
            case 0: throw new IllegalStateException("can't change final field 'type'");
            case 1: throw new IllegalStateException("can't change final field 'text'");
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
    /**
     * Offset where this class's field indices begin, taken from the superclass count.
     */
    @GeneratedBySuperJava private static final int staticFieldCount = PersistentDeeplyImmutableBeamableObject._txn_staticFieldCount();
}
