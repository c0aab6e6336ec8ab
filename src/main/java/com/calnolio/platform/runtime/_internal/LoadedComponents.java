/*
 * Indexes loaded components by app oid and then by component key. Dynamic components are keyed by
 * component id plus actor id, and all others by component id alone. An app entry exists only while
 * it holds at least one component: add always inserts one, single removal drops the entry once it
 * is empty, and bulk removal drops it outright.
 */
package com.calnolio.platform.runtime._internal;

import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.platform.runtime._components.DynamicComponent;
import com.calnolio.platform.runtime._components.LoadedComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class LoadedComponents {
  private final Map<Long, Map<ComponentKey, LoadedComponent>> components = new HashMap<>();

  public boolean hasComponentsForApp(long appOid) {
    return components.containsKey(appOid);
  }

  public Collection<LoadedComponent> getComponentsForApp(long appOid) {
    // This expects hasComponentsForApp(appOid) to be true. The result is a live view of the app's
    // inner map, not a copy.
    return components.get(appOid)
                     .values();
  }

  public void add(long appOid, LoadedComponent loadedComponent) {
    ComponentKey key;
    // The actor id lets several instances of one component coexist for one app. For example,
    // ("chat", "a") and ("chat", "b") are two separate keys.
    if (loadedComponent instanceof DynamicComponent) {
      key = new ComponentKey(loadedComponent.componentDescriptor()
                                            .getComponentId(),
                             ((DynamicComponent) loadedComponent).actorId());
    } else {
      key = new ComponentKey(loadedComponent.componentDescriptor()
                                            .getComponentId());
    }

    // put silently replaces any component already stored under an equal key.
    this.components.computeIfAbsent(appOid, (oid) -> new HashMap<>())
                   .put(key, loadedComponent);
  }

  public LoadedComponent remove(long appOid,
                                @NotNull String componentId,
                                @NotNull String actorId) {
    // Because actorId is required here, this builds a key with an actor id, which matches only
    // dynamic components.
    return removeComponent(appOid, new ComponentKey(componentId, actorId));
  }

  @NotNull
  public Collection<LoadedComponent> removeAllComponentsForApp(long appOid) {
    if (components.containsKey(appOid)) {
      // The values of the removed inner map are returned; they are no longer reachable through
      // this index.
      return components.remove(appOid)
                       .values();
    } else {
      return Collections.emptyList();
    }
  }

  public List<LoadedComponent> getAllComponents() {
    return components.values()
                     .stream()
                     .map(Map::values)
                     .flatMap(Collection::stream)
                     .collect(Collectors.toList());
  }

  public void clear() {
    components.clear();
  }

  private LoadedComponent removeComponent(long appOid, ComponentKey componentKey) {
    if (!components.containsKey(appOid)) {
      return null;
    }

    Map<ComponentKey, LoadedComponent> componentsForApp = components.get(appOid);
    LoadedComponent removed = componentsForApp.remove(componentKey);

    // Dropping the empty inner map keeps hasComponentsForApp false for apps that have no
    // components left.
    if (componentsForApp.isEmpty()) {
      components.remove(appOid);
    }

    return removed;
  }

  @EnhancedBySuperJava
  private static final class ComponentKey {
    @NotNull private final String componentId;
    @Nullable private final String actorId;

    private ComponentKey(@NotNull String componentId) {
      this(componentId, null);
    }

    private ComponentKey(@NotNull String componentId, @Nullable String actorId) {
      this.componentId = componentId;
      this.actorId = actorId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      ComponentKey that = (ComponentKey) o;
      // actorId is null for non-dynamic components, and Objects.equals treats two nulls as equal.
      // So ("c", null) matches only another non-dynamic key for "c", never ("c", "x").
      return componentId.equals(that.componentId) && Objects.equals(actorId, that.actorId);
    }

    @Override
    public int hashCode() {
      return Objects.hash(componentId, actorId);
    }
  }
}
