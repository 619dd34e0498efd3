/*
 * Filter key that requires exactly one value and has no default: validation rejects other input
 * with an IllegalArgumentException naming the key.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

import java.util.Iterator;

public class SingleValueNoDefaultFilterKey<T> implements FilterKey<T> {
    private final String key;

    public SingleValueNoDefaultFilterKey(String key) {
        this.key = key;
    }

    public String getName() {
        return this.key;
    }

    /**
     * Reads at most two elements: [x] is returned as given, [x, y] fails, and an empty iterable
     * fails.
     */
    public Iterable<T> validateAndHandleDefaults(Iterable<T> value) {
        if (value == null) {
            throw new IllegalArgumentException(this.key + " can not be null");
        }
        Iterator<T> iterator = value.iterator();
        if (iterator.hasNext()) {
            iterator.next();
            if (!iterator.hasNext()) {
                return value;
            }
            throw new IllegalArgumentException(this.key + " can only take a single value");
        }
        throw new IllegalArgumentException(this.key + " can not be empty");
    }

    /**
     * Relies on earlier validation; on an empty iterable, next() throws.
     */
    public String valueToString(Iterable<T> value) {
        return value.iterator().next().toString();
    }
}
