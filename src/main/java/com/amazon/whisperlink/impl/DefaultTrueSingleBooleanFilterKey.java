/*
 * Filter key whose value is at most one boolean. A null or empty input is replaced by a set
 * holding true, a single value is returned as given, and more than one value is rejected.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This FilterKey is to be used when only a true or false is
 * useful. A default TRUE value is assumed.
 */
public class DefaultTrueSingleBooleanFilterKey implements FilterKey<Boolean> {
    private final String key;

    public DefaultTrueSingleBooleanFilterKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return key;
    }

    @Override
    public Iterable<Boolean> validateAndHandleDefaults(Iterable<Boolean> value) {
        if (value == null) {
            HashSet<Boolean> results = new HashSet<Boolean>();
            results.add(true);
            return results;
        }
        Iterator<Boolean> iterator = value.iterator();
        if (!iterator.hasNext()) {
            HashSet<Boolean> results = new HashSet<Boolean>();
            results.add(true);
            return results;
        }
        // The first value is read only to see whether a second one follows; for example [false] is
        // returned unchanged, while [true, false] throws.
        Boolean next = iterator.next();
        if (iterator.hasNext()) {
            throw new IllegalArgumentException(
                    this.key + " requires a single boolean value");
        }

        return value;
    }

    @Override
    public String valueToString(Iterable<Boolean> valuesToConvert) {
        // Reads only the first element, so it expects a non-empty input such as the one
        // validateAndHandleDefaults returns.
        return valuesToConvert.iterator().next().toString();
    }
}
