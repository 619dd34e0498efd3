/*
 * Filter key that requires at least one value of any type and renders the values as a single
 * comma-separated string.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperplay.discovery.FilterKey;

public class OneOrMoreFilterKey<I>  implements FilterKey<I> {
    private final String key;

    public OneOrMoreFilterKey(String key) {
        this.key = key;
    }

    private String getIterableAsString(Iterable<I> values) {
        StringBuffer sb = new StringBuffer();

        // Separators go only between elements, so 1, 2, 3 gives "1,2,3" with no spaces.
        for (I I : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(I);
        }
        return sb.toString();
    }


    @Override
    public String getName() {
        return this.key;
    }

    @Override
    public Iterable<I> validateAndHandleDefaults(Iterable<I> value) {
        // Null and empty inputs fail with the same message, and any non-empty iterable is returned
        // unchanged, with no defaults added.
        if (value == null) {
            throw new IllegalArgumentException(key + " must have at least one value");
        }
        if (!value.iterator().hasNext()) {
            throw new IllegalArgumentException(key + " must have at least one value");
        }
        return value;
    }

    @Override
    public String valueToString(Iterable<I> valuesToConvert) {
        return getIterableAsString(valuesToConvert);
    }
}
