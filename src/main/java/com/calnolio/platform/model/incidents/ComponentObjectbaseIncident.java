/*
 * Records that a component had an objectbase actor registered, so that uninstalling can reverse
 * it: undo looks up the component's actor address in the AppContext and unregisters that address
 * from the ObjectbaseRegistry. The single componentId field is both the identity used by equals
 * and hashCode and the whole persisted state. $write stores it, and the reader constructor reads
 * it back, with each path checked against BEAM_INFO. Field access by index goes through
 * _getFieldValue and _setFieldValue, which hand lower indices to the superclass.
 */
package com.calnolio.platform.model.incidents;

import com.calnolio.actor.ActorAddress;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.AppContext;
import com.calnolio.app_base_context.Context;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.document.locale.LanguageTag;
import com.calnolio.document.locale.Locale;
import com.calnolio.platform.runtime.underthehood.ObjectbaseRegistry;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.incident.UninstallContext;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An incident of type Objectbase. Undoing it unregisters the objectbase that was registered for the component.
 */
@EnhancedBySuperJava
public final class ComponentObjectbaseIncident
    extends PersistentDeeplyImmutableBeamableValue
    implements Incident {

    /**
     * BEAM_INFO pairs this class with the group and local id that _ScottysAgent switches on in
     * load; if either changes here but not there, load finds no case for it and returns null.
     */
    public static final BeamInfo<ComponentObjectbaseIncident> BEAM_INFO = BeamInfo.of(ComponentObjectbaseIncident.class, 0x0000030B, 0x00001824);

    private final String componentId;

    // number of fields declared by the super classes; own field indices start after them
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

    @EnhancedBySuperJava
    public ComponentObjectbaseIncident(String componentId) {
        this.componentId = componentId;
        // Validation runs after the field is assigned, so BEAM_INFO sees the finished instance.
        BEAM_INFO.validate(this);
    }

    @Override
    public @NotNull IncidentType getType() {
        return CoreIncidents.OBJECTBASE;
    }

    @Override
    public Promise<Void> undo(@NotNull UninstallContext context) {
        // Both lookups go through the ambient Context, so undo needs an AppContext and an
        // ObjectbaseRegistry to be available when it runs; the UninstallContext argument is not
        // used.
        AppContext appContext = Context.get(AppContext.class);
        ActorAddress address = appContext.get(this.componentId);
        ObjectbaseRegistry registry = Context.get(ObjectbaseRegistry.class);
        registry.unregisterObjectbase(address);

        // The promise is returned only after unregisterObjectbase has returned.
        return Promise.okVoid();
    }

    @Override
    public String getDescription(String lang) {
        // The component id is the single list argument and fills the %1$s placeholder.
        return Locale.translate_en("Objectbase actor defined by component '%1$s'", LanguageTag.of(lang), IList.of(componentId));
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
        ComponentObjectbaseIncident that = (ComponentObjectbaseIncident) o;
        return Objects.equals(componentId, that.componentId);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(componentId);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected ComponentObjectbaseIncident(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads the value stored under the componentId position, which $write fills with its
        // single writeString call; both sides must keep the same form.
        componentId = reader.position("componentId").readString();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(ComponentObjectbaseIncident incident, ValueWriter writer) throws IOException {
        writer.writeString(incident.componentId);
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        // Indices below SUPER_FIELD_COUNT belong to the superclass. With a count of 2, index 2
        // becomes case 0 and returns componentId, while index 3 falls through to the exception.
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                return componentId;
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
        // Writes to componentId are refused because the field is final; only superclass fields can
        // be set.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                throw new IllegalStateException("can't change final field 'componentId'");
            default:
                break;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
}
