/*
 * Records that an actor was created from a component at runtime, holding the component id, the
 * actor id and an optional deeply immutable parameter. Undo returns an ok promise without touching
 * anything. $write emits the two strings and then a nullable beamable, and the reader constructor
 * consumes them in that exact sequence from one ValueReader, so reordering either side breaks
 * reading. All three fields take part in equals and hashCode. Index-based access maps them to
 * offsets 0, 1 and 2 after the superclass fields.
 */
package com.calnolio.platform.model.incidents;

import com.calnolio.actor.async.Promise;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.document.locale.LanguageTag;
import com.calnolio.document.locale.Locale;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.incident.UninstallContext;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An incident describing the dynamic instantiation of an actor from a component.
 * During uninstallation this incident is ignored.
 */
@EnhancedBySuperJava
public final class DynamicActorIncident extends PersistentDeeplyImmutableBeamableValue implements Incident {

    /**
     * The group and local id must match the DynamicActorIncident case in _ScottysAgent.load.
     */
    public static final BeamInfo<DynamicActorIncident> BEAM_INFO = BeamInfo.of(DynamicActorIncident.class, 0x0000030B, 0x00001829);

    @NotNull private final String componentId;
    @NotNull private final String actorId;
    /**
     * The parameter may be null; it is persisted through writeNullable and readNullable, so a
     * missing parameter is written and read back as null.
     */
    @Nullable private final DeeplyImmutableBeamable parameter;

    // number of fields declared by the super classes; own field indices start after them
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

    @EnhancedBySuperJava
    public DynamicActorIncident(@NotNull String componentId, @NotNull String actorId, @Nullable DeeplyImmutableBeamable parameter) {
        this.componentId = componentId;
        this.actorId = actorId;
        this.parameter = parameter;
        // Runs after all three fields are set, so validation sees the complete instance.
        BEAM_INFO.validate(this);
    }

    @Override
    public @NotNull IncidentType getType() {
        return CoreIncidents.DYNAMIC;
    }

    @Override
    public Promise<Void> undo(@NotNull UninstallContext context) {
        return Promise.okVoid();
    }

    @Override
    public String getDescription(String lang) {
        // Only componentId and actorId fill the %1$s and %2$s placeholders; the parameter does not
        // appear in the description.
        return Locale.translate_en("Dynamic instantiation of an actor from the component '%1$s' with the identifier '%2$s'",
                LanguageTag.of(lang), IList.of(componentId, actorId));
    }

    public String componentId() {
        return componentId;
    }

    public String actorId() {
        return actorId;
    }

    public DeeplyImmutableBeamable parameter() {
        return parameter;
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DynamicActorIncident that = (DynamicActorIncident) o;
        if (!Objects.equals(componentId, that.componentId)) {
            return false;
        }
        if (!Objects.equals(actorId, that.actorId)) {
            return false;
        }
        // Objects.equals treats two null parameters as equal, so incidents without a parameter
        // compare by the two ids alone.
        return Objects.equals(parameter, that.parameter);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(componentId, actorId, parameter);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected DynamicActorIncident(BeamableObjectReader reader) throws IOException {
        super(reader);
        // One ValueReader positioned at componentId reads all three values in turn, relying on
        // $write having written them one after another.
        ValueReader valueReader = reader.position("componentId");
        componentId = valueReader.readString();
        actorId = valueReader.readString();
        // The parameter is read as any DeeplyImmutableBeamable, matching the interface type
        // declared for it in the _ScottysAgent registration.
        parameter = valueReader.readNullable(
                nested -> nested.readBeamable(DeeplyImmutableBeamable.class));
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(DynamicActorIncident incident, ValueWriter writer) throws IOException {
        // The chained calls fix the stream order; a new field has to be appended here and read at
        // the same point in the reader constructor.
        writer.writeString(incident.componentId).writeString(incident.actorId)
                .writeNullable(incident.parameter, ValueWriter::writeBeamable);
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }
        // With a superclass count of N, index N returns componentId, N+1 returns actorId and N+2
        // returns parameter; any higher index reaches the exception.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                return componentId;
            case 1:
                return actorId;
            case 2:
                return parameter;
            default:
                break;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }

    @Override
    @GeneratedBySuperJava
    public void _setFieldValue(int index, Object value) {
        if (index < SUPER_FIELD_COUNT) {
            super._setFieldValue(index, value);
            return;
        }
        // All three own fields are final, so every own index is rejected; only indices handed to
        // the superclass can change a value.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                throw new IllegalStateException("can't change final field 'componentId'");
            case 1:
                throw new IllegalStateException("can't change final field 'actorId'");
            case 2:
                throw new IllegalStateException("can't change final field 'parameter'");
            default:
                break;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
}
