package com.zendesk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collection helpers of the SDK; none of them returns null. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /** A new list with the given elements; an empty list for null. */
    public static <T> List<T> copyOf(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    /** The list itself, or a new empty list for null. */
    public static <T> List<T> ensureEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
