// Stand-in for Firebase Realtime Database (not served here): turns objects into the stored form
// (maps, lists, strings, booleans, longs and doubles) and back, as the real store does: a class is
// stored by its public fields, leaving out those marked @Exclude.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * toStored recurses through maps and lists, dropping null map entries, and stores other objects as
 * maps of their public fields, ignoring the getters that the real Firebase mapper reads;
 * fromStored fills fields through a public no-arg constructor, and sameValue compares numbers as
 * doubles.
 */
final class Values {
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double)
            return value;
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Number)
            return ((Number) value).longValue();
        // The marker becomes this machine's clock when it is converted, not the server's time as
        // in the real store.
        if (value == ServerValue.TIMESTAMP)
            return System.currentTimeMillis();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object stored = toStored(entry.getValue());
                if (stored != null)
                    map.put(String.valueOf(entry.getKey()), stored);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(toStored(item));
            return list;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Field field : value.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Exclude.class))
                continue;
            try {
                fields.put(field.getName(), field.get(value));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return toStored(fields);
    }

    static Object copy(Object stored) {
        if (stored instanceof Map)
            return toStored(stored);
        if (stored instanceof List)
            return toStored(stored);
        return stored;
    }

    static boolean sameValue(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number)
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        return stored != null && stored.equals(wanted);
    }

    @SuppressWarnings("unchecked")
    static <T> T fromStored(Object value, Class<T> type) {
        if (value == null)
            return null;
        if (type == Integer.class || type == int.class)
            return (T) Integer.valueOf(((Number) value).intValue());
        if (type == Long.class || type == long.class)
            return (T) Long.valueOf(((Number) value).longValue());
        if (type == Double.class || type == double.class)
            return (T) Double.valueOf(((Number) value).doubleValue());
        if (type.isInstance(value))
            return (T) value;
        if (!(value instanceof Map))
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        try {
            T object = type.getConstructor().newInstance();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Field field;
                try {
                    field = type.getField(entry.getKey());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.set(object, fromStored(entry.getValue(), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't convert to " + type.getName() + ": " + e);
        }
    }
}
