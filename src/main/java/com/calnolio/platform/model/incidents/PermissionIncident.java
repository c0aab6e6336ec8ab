/*
 * Records a Permission that was part of an installation, and uninstalling leaves that permission
 * in place. The description first translates the permission's display name, then inserts it with
 * the permission's raw value into the DESCRIPTION template for the same language. The permission
 * is the whole identity and persisted state: $write stores it as a beamable, and the reader
 * constructor reads it back as a Permission. Index-based access exposes it as the only own field.
 */
package com.calnolio.platform.model.incidents;

import com.calnolio.actor.async.Promise;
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
import com.calnolio.document.locale.UIText;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.incident.UninstallContext;
import com.calnolio.platform_api.permission.Permission;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An incident of type Permission.
 */
@EnhancedBySuperJava
public final class PermissionIncident extends PersistentDeeplyImmutableBeamableValue implements Incident {

    /**
     * Must match the PermissionIncident case in _ScottysAgent in both group and local id.
     */
    public static final BeamInfo<PermissionIncident> BEAM_INFO = BeamInfo.of(PermissionIncident.class, 0x0000030B, 0x0000112F);

    /**
     * Marked as English UI text; %1$s receives the translated display name and %2$s receives the
     * technical value.
     */
    @UIText(UIText.Language.EN)
    private final static String DESCRIPTION =
        "Permission '%1$s' with technical name '%2$s'";

    private final Permission permission;

    // number of fields declared by the super classes; own field indices start after them
    @GeneratedBySuperJava
    private static final int SUPER_FIELD_COUNT = PersistentDeeplyImmutableBeamableValue._txn_staticFieldCount();

    @EnhancedBySuperJava
    public PermissionIncident(Permission p){
        permission = p;

        // Called after the assignment, so validation covers the stored permission.
        BEAM_INFO.validate(this);
    }

    @Override
    public @NotNull IncidentType getType() {
        return CoreIncidents.PERMISSION;
    }

    @Override
    public Promise<Void> undo(@NotNull UninstallContext context) {
        // Permissions are not revoked on uninstall.
        return Promise.okVoid();
    }

    @Override
    public String getDescription(String lang) {
        LanguageTag languageTag = LanguageTag.of(lang);
        // The display name is translated on its own so the template gets the language-specific
        // label, while permission.value() is passed untranslated.
        String translatedDisplayName = Locale.translate_en(permission.displayName(), languageTag);
        return Locale.translate_en(DESCRIPTION, languageTag, IList.of(translatedDisplayName, permission.value()));
    }

    public Permission getPermission(){
        return permission;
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
        PermissionIncident that = (PermissionIncident) o;
        // Equality rests entirely on Permission.equals, so two incidents holding equal permissions
        // are interchangeable as set elements or map keys.
        return Objects.equals(permission, that.permission);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(permission);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected PermissionIncident(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Read as a Permission beamable, matching the Permission type registered for the
        // permission field in _ScottysAgent.
        permission = reader.position("permission").readBeamable(Permission.class);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(PermissionIncident incident, ValueWriter writer) throws IOException {
        writer.writeBeamable(incident.permission);
    }

    @Override
    @GeneratedBySuperJava
    public Object _getFieldValue(int index) {
        if (index < SUPER_FIELD_COUNT) {
            return super._getFieldValue(index);
        }
        // With a superclass count of N, index N returns permission and every index from N+1 upward
        // throws.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                return permission;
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
        // The only own field is final, so a set call on its index is rejected.
        switch (index - SUPER_FIELD_COUNT) {
            case 0:
                throw new IllegalStateException("can't change final field 'permission'");
            default:
                break;
        }
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
}
