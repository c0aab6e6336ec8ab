/*
 * Holds the persistent state of one installed app: its descriptor, version, broken flag, fixed ID
 * and root object ID, plus per-client property stores, incidents grouped by type, permissions and
 * a message log. The descriptor, version and broken flag are read and written through
 * txn_get/txn_set at slots 5, 6 and 7 past the superclass's fields, while the final collections
 * are changed in place. The reader constructor and $write handle the same ten fields in the same
 * order. Incident queries merge stored incidents with ones computed for each objectbase component
 * in the descriptor. YouniversalAppRoot turns instances into InstalledYouniversalApp snapshots via
 * installedYouniversalApp.
 */
package com.calnolio.platform.model;

import com.calnolio.actor.async.Failure;
import com.calnolio.actor.async.Promise;
import com.calnolio.app_base.context_provider.AppVersion;
import com.calnolio.app_descriptor.AppComponentDescriptor;
import com.calnolio.app_descriptor.AppDescriptor;
import com.calnolio.app_descriptor.ComponentType;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.io.Uri;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.string.Name;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.InstantInMillis;
import com.calnolio.file.FilePath;
import com.calnolio.platform.model._internal.InternalYouniversalApp;
import com.calnolio.platform.model.incidents.ComponentObjectbaseIncident;
import com.calnolio.platform.model.incidents.PermissionIncident;
import com.calnolio.platform_api.InstalledYouniversalApp;
import com.calnolio.platform_api.LogEntry;
import com.calnolio.platform_api.incident.CoreIncidents;
import com.calnolio.platform_api.incident.Incident;
import com.calnolio.platform_api.incident.IncidentType;
import com.calnolio.platform_api.permission.Permission;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
@SuppressWarnings("WeakerAccess")
public final class YouniversalApp extends InternalYouniversalApp {
  /**
   * Registers the type for Beam serialization; beamId returns its id, and both constructors
   * validate the instance against it.
   */
  public static final BeamInfo<YouniversalApp> BEAM_INFO = BeamInfo.of(YouniversalApp.class, 779, 4376);

  /**
   * maps local names of resource files to their paths
   */
  private final WMap<String, FilePath> resourceFiles;

  /**
   * Per-client property maps keyed by client ID; getPropertyStore fills it lazily, and
   * removePropertyStore drops a whole client's map.
   */
  private final WMap<String, WMap<String, Beamable>> propertyMap;
  /**
   * Stored incidents grouped by type; objectbase component incidents are not stored here but
   * computed in getIncidents(IncidentType).
   */
  private final WMap<IncidentType, WList<Incident>> incidents;
  /**
   * addPermission appends to this list together with a matching PermissionIncident, and
   * getPermissions exposes this live list.
   */
  private final WList<Permission> permissions;
  private final WList<LogEntry> log;

  /**
   * Backing field for slot 5 past SUPER_FIELD_COUNT; the accessors go through txn_get/txn_set
   * rather than reading this field directly.
   */
  private AppDescriptor descriptor;
  private AppVersion version;

  /**
   * Taken from the first descriptor and never reassigned; updateAppDescriptor rejects descriptors
   * with another ID, so this stays consistent with slot 5.
   */
  private final Uri appId;
  private final long appRootObjectId;
  private boolean broken;

  // index of this class's first persistent field; the superclass's fields come before it
  @GeneratedBySuperJava
  private static final int SUPER_FIELD_COUNT = InternalYouniversalApp._txn_staticFieldCount();

  /**
   * Starts with empty collections and not broken; the descriptor and version go into transactional
   * slots 5 and 6, and the descriptor's display name becomes the object's name.
   */
  @EnhancedBySuperJava
  public YouniversalApp(AppDescriptor appDescriptor, AppVersion version, long appRootObjectId) {
    resourceFiles = WMap.of();
    propertyMap = WMap.of();
    incidents = WMap.of();
    permissions = WList.of();
    log = WList.of();
    // These slot numbers must agree with the case labels in _getFieldValue and _setFieldValue: 5
    // is the descriptor, 6 the version, 7 the broken flag.
    txn_set(appDescriptor, 5 + SUPER_FIELD_COUNT);
    txn_set(version, 6 + SUPER_FIELD_COUNT);
    this.appId = appDescriptor.getAppId();
    this.appRootObjectId = appRootObjectId;
    txn_set(false, 7 + SUPER_FIELD_COUNT);

    name(Name.of(appDescriptor.getDisplayName()));

    // Runs after every field is assigned, so the whole instance is checked against BEAM_INFO.
    BEAM_INFO.validate(this);
  }

  /**
   * Rebuilds an instance from a Beam stream; the reads follow the write order in $write exactly,
   * so adding, removing or reordering a field means changing both together.
   */
  @SuppressWarnings("unused")
  @GeneratedBySuperJava
  protected YouniversalApp(BeamableObjectReader reader) throws IOException {
    super(reader);

    // Every field of this class is then read in sequence from this one value reader, starting at
    // resourceFiles.
    ValueReader value = reader.position("resourceFiles");
    resourceFiles = value.readBeamable(WMap.class, ValueReader::readString, value1 -> value1.readBeamableParticle(FilePath.BEAM_INFO));
    // Nested maps need one reader per level: the outer one reads client IDs, and the inner one
    // reads keys and Beamable values.
    propertyMap = value.readBeamable(WMap.class, ValueReader::readString, value1 -> value1.readBeamable(WMap.class,
            ValueReader::readString, value2 -> value2.readBeamable(Beamable.class)));
    incidents = value.readBeamable(WMap.class, value1 -> value1.readBeamable(IncidentType.class), value1 -> value1.readBeamable(WList.class,
            value2 -> value2.readBeamable(Incident.class)));
    permissions = value.readBeamable(WList.class, value1 -> value1.readBeamable(Permission.class));
    log = value.readBeamable(WList.class, value1 -> value1.readBeamable(LogEntry.class));
    descriptor = value.readBeamable(AppDescriptor.class);
    version = value.readBeamable(AppVersion.class);
    // broken is read before appId and appRootObjectId, which matches $write rather than the
    // declaration order.
    broken = value.readBoolean();
    appId = value.readBeamableParticle(Uri.BEAM_INFO);
    appRootObjectId = value.readLong();

    reader.validate(this, BEAM_INFO);
  }

  /**
   * Returns the client's existing map; otherwise calls presentReturningValue with WMap::of, so a
   * first request for a client starts from an empty map.
   */
  @Override
  @NotNull
  protected WMap<String, Beamable> getPropertyStore(@NotNull String clientId) {
    return propertyMap.containsKey(clientId)
            ? propertyMap.get(clientId)
            : propertyMap.presentReturningValue(clientId, WMap::of);
  }

  @Override
  protected boolean hasPropertyStore(@NotNull String clientId) {
    return propertyMap.containsKey(clientId);
  }

  @Override
  protected void removePropertyStore(@NotNull String clientId) {
    propertyMap.extract(clientId);
  }

  public void addIncident(@NotNull Incident incident, @NotNull String message) {
    // Each incident goes into its type's list, obtained through presentReturningValue with
    // WList::of when none exists yet; each addition also logs the message.
    incidents.presentReturningValue(incident.getType(), WList::of).inject(incident);
    addLogEntry(message);
  }

  public void removeIncident(@NotNull Incident incident, @NotNull String message) {
    // Removes the incident only from the stored list for its type and logs the message; computed
    // objectbase component incidents are never in that list.
    incidents.get(incident.getType()).extract(incident);
    addLogEntry(message);
  }

  public void addLogEntry(@NotNull String message) {
    // Each entry is stamped with the current time, and in this class the log only grows through
    // this method.
    log.inject(new LogEntry(InstantInMillis.now(), message));
  }

  public AppDescriptor appDescriptor() {
    return (AppDescriptor) txn_get(5 + SUPER_FIELD_COUNT);
  }

  /**
   * The descriptor may only be replaced by one with the same app ID; a mismatch throws
   * IllegalArgumentException and leaves slot 5 unchanged, which keeps appId valid.
   */
  public void updateAppDescriptor(AppDescriptor descriptor) {
    if (!descriptor.getAppId().equals(appDescriptor().getAppId()))
      throw new IllegalArgumentException("App ID of updated descriptor '" + descriptor.getAppId()
              + "' does not match current app ID '" + appDescriptor().getAppId() + "!");
    txn_set(descriptor, 5 + SUPER_FIELD_COUNT);
  }

  public Uri appId() {
    return appId;
  }

  public long appRootObjectId() {
    return appRootObjectId;
  }

  @NotNull
  public AppVersion appVersion() {
    return (AppVersion) txn_get(6 + SUPER_FIELD_COUNT);
  }

  public void appVersion(AppVersion version) {
    txn_set(version, 6 + SUPER_FIELD_COUNT);
  }

  /**
   * Builds a fresh snapshot of the current values on each call; YouniversalAppRoot stores these
   * snapshots, so later changes here show up there only after refreshInstalledApps.
   */
  public InstalledYouniversalApp installedYouniversalApp() {
    return new InstalledYouniversalApp(appRootObjectId(), appDescriptor(), appVersion(), isBroken());
  }

  public boolean isBroken() {
    return (Boolean) txn_get(7 + SUPER_FIELD_COUNT);
  }

  /**
   * This is the only public method that touches the broken slot, and it only sets it to true.
   */
  public void markAsBroken() {
    txn_set(true, 7 + SUPER_FIELD_COUNT);
  }

  /**
   * An unknown name throws FileNotFoundException carrying the requested name rather than returning
   * null.
   */
  public FilePath getResourceFile(String name) throws FileNotFoundException {
    if (!resourceFiles.containsKey(name))
      throw new FileNotFoundException(name);
    return resourceFiles.get(name);
  }

  public ObjectIterable<Incident> getIncidents(IncidentType type) {
    // For the objectbase type, one ComponentObjectbaseIncident is made for each OBJECTBASE
    // component in the current descriptor, and any stored objectbase incidents follow. For
    // example, two such components and one stored incident give three results, with the two
    // computed ones first.
    if (type == CoreIncidents.OBJECTBASE && hasObjectbaseComponent()) {
      ObjectIterable<Incident> objectbaseIncidents = appDescriptor().getComponentDescriptors().filter(
              it -> it.getComponentType() == ComponentType.OBJECTBASE).map(
              it -> (Incident) new ComponentObjectbaseIncident(it.getComponentId()));
      return incidents.containsKey(CoreIncidents.OBJECTBASE) ? objectbaseIncidents
              .followedBy(incidents.get(CoreIncidents.OBJECTBASE)) : objectbaseIncidents;
    }
    // Any other type, or objectbase when the app has no such component, returns the stored list,
    // or an empty list if nothing is stored.
    return incidents.containsKey(type) ? incidents.get(type) : IList.of();
  }

  /**
   * Each permission is tracked as a PermissionIncident; if an equal incident is already in the
   * list, the result is a promise failed with a conflict, and nothing is added or logged.
   */
  public Promise<Void> addPermission(@NotNull Permission permission, @NotNull String message) {
    PermissionIncident incident = new PermissionIncident(permission);
    WList<Incident> incidentList = incidents.presentReturningValue(incident.getType(), WList::of);

    if (incidentList.contains(incident))
      return Promise.<Void>failed(Failure.conflict(permission + " already added."))
              .comment(YouniversalApp.class, "addPermission", "YouniversalApp.java", 225);

    // On success the permission, its incident and the log message are added together, so the
    // permissions list and the permission incidents stay in step.
    permissions.inject(permission);
    incidentList.inject(incident);
    addLogEntry(message);
    return Promise.okVoid();
  }

  public WList<Permission> getPermissions() {
    return permissions;
  }

  /**
   * Types are ordered by class name, then by enum ordinal or hash code, and each type's incidents
   * are concatenated. For example, two enum constants of one class with ordinals 3 and 1 come out
   * with ordinal 1 first.
   */
  public ObjectIterable<Incident> getIncidents() {
    return incidentTypes()
            .sorted(Comparator.<Object, String>comparing(it -> it.getClass().getName()).thenComparing(this::ordinalOrHash))
            .flatMap(this::getIncidents);
  }

  @Override
  public String toString() {
    // Renders as the simple class name, then the app ID value and root object ID in brackets, so
    // the part after # is 42 for root object 42.
    return getClass().getSimpleName() + "[" + appDescriptor().getAppId().value + "#" + appRootObjectId + "]";
  }

  private ObjectIterable<IncidentType> incidentTypes() {
    // Adds the objectbase type when the descriptor has such a component but no incident is stored
    // for it, so getIncidents() still reaches the computed component incidents.
    return hasObjectbaseComponent() && !incidents.containsKey(CoreIncidents.OBJECTBASE) ? incidents.keys().followedBy(CoreIncidents.OBJECTBASE) : incidents.keys();
  }

  private boolean hasObjectbaseComponent() {
    return appDescriptor().getComponentDescriptors().map(AppComponentDescriptor::getComponentType).anyMatch(ComponentType.OBJECTBASE::equals);
  }

  /**
   * Enum constants sort by declaration order; all other types fall back to hashCode.
   */
  private int ordinalOrHash(Object it) {
    return it instanceof Enum ? ((Enum) it).ordinal() : it.hashCode();
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected static void $write(YouniversalApp app, ValueWriter writer) throws IOException {
    InternalYouniversalApp.$write(app, writer);
    writer.writeBeamable(app.resourceFiles, new GenericWriter[]{
                    (out, key) -> out.writeString((String) key),
                    (out, file) -> out.writeBeamableParticle((BeamableParticle) file)})
            .writeBeamable(app.propertyMap, new GenericWriter[]{
                    (out, key) -> out.writeString((String) key),
                    (out, store) -> out.writeBeamable((WMap) store, new GenericWriter[]{
                            (out2, key2) -> out2.writeString((String) key2),
                            (out2, entry) -> out2.writeBeamable((Beamable) entry)})})
            .writeBeamable(app.incidents, new GenericWriter[]{
                    (out, type) -> out.writeBeamable((Beamable) type),
                    (out, list) -> out.writeBeamable((WList) list, new GenericWriter[]{
                            (out2, incident) -> out2.writeBeamable((Beamable) incident)})})
            .writeBeamable(app.permissions, new GenericWriter[]{(out, permission) -> out.writeBeamable((Beamable) permission)})
            .writeBeamable(app.log, new GenericWriter[]{(out, entry) -> out.writeBeamable((Beamable) entry)})
            .writeBeamable((AppDescriptor) app.txn_get(5 + SUPER_FIELD_COUNT))
            .writeBeamable((AppVersion) app.txn_get(6 + SUPER_FIELD_COUNT))
            .writeBoolean((Boolean) app.txn_get(7 + SUPER_FIELD_COUNT))
            .writeBeamableParticle(app.appId)
            .writeLong(app.appRootObjectId);
  }

  @Override
  @GeneratedBySuperJava
  public Object _getFieldValue(int index) {
    if (index < SUPER_FIELD_COUNT)
      return super._getFieldValue(index);
    switch (index - SUPER_FIELD_COUNT) {
      case 0:
        return resourceFiles;
      case 1:
        return propertyMap;
      case 2:
        return incidents;
      case 3:
        return permissions;
      case 4:
        return log;
      case 5:
        return descriptor;
      case 6:
        return version;
      case 7:
        return broken;
      case 8:
        return appId;
      case 9:
        return appRootObjectId;
      default:
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
  }

  @Override
  @GeneratedBySuperJava
  public void _setFieldValue(int index, Object value) {
    if (index < SUPER_FIELD_COUNT) {
      super._setFieldValue(index, value);
      return;
    }
    switch (index - SUPER_FIELD_COUNT) {
      case 0:
        throw new IllegalStateException("can't change final field 'resourceFiles'");
      case 1:
        throw new IllegalStateException("can't change final field 'propertyMap'");
      case 2:
        throw new IllegalStateException("can't change final field 'incidents'");
      case 3:
        throw new IllegalStateException("can't change final field 'permissions'");
      case 4:
        throw new IllegalStateException("can't change final field 'log'");
      case 5:
        descriptor = (AppDescriptor) value;
        return;
      case 6:
        version = (AppVersion) value;
        return;
      case 7:
        broken = (Boolean) value;
        return;
      case 8:
        throw new IllegalStateException("can't change final field 'appId'");
      case 9:
        throw new IllegalStateException("can't change final field 'appRootObjectId'");
      default:
        throw new IllegalStateException("Error in SuperJava Objectbase component. Unreachable code");
    }
  }

}
