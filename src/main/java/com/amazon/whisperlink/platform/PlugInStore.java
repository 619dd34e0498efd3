/*
 * Collects plug-in factory maps, each keyed by the class its factory implements, in the order they
 * are added. A lookup gathers that type's factory from every map that has one.
 */
package com.amazon.whisperlink.platform;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlugInStore {
    private List<Map<Class<?>, Object>> mFactories;

    public PlugInStore() {
        mFactories = new LinkedList<Map<Class<?>, Object>>();
    }

    /**
     * Every entry is checked before storing, so one mismatched entry rejects the whole map.
     */
    public void addFactories(Map<Class<?>, Object> factories) {
        for (Map.Entry<Class<?>, Object> entry : factories.entrySet()) {
            if (!entry.getKey().isAssignableFrom(entry.getValue().getClass()))
                throw new IllegalArgumentException("Factory " + entry.getValue().toString() + " not of type " + entry.getKey().toString());
        }
        mFactories.add(factories);
    }

    public <T> List<T> getFactories(Class<T> type) {
        List<T> factories = new LinkedList<T>();
        for (Map<Class<?>, Object> factoryMap : mFactories) {
            // Matches the exact key class only; a factory registered under a subtype or supertype
            // is not returned.
            if (factoryMap.containsKey(type)) {
                factories.add((T) factoryMap.get(type));
            }
        }
        return factories;
    }
}
