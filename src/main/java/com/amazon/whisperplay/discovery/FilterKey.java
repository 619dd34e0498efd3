package com.amazon.whisperplay.discovery;

/**
 * A key of a discovery {@link Filter}, with the rules of its values.
 */
public interface FilterKey<V> {
    String getName();

    /** Checks the values and returns them, or the key's default when none are given. */
    Iterable<V> validateAndHandleDefaults(Iterable<V> values);

    String valueToString(Iterable<V> values);
}
