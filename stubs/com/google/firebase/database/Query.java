// Stand-in for Firebase Realtime Database (not served here): the children of a location, filtered
// by the value of one of their own children.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {
    final DatabaseReference ref;
    private final String orderKey;
    private final Object equalValue;

    Query(DatabaseReference ref, String orderKey, Object equalValue) {
        this.ref = ref;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(ref, key, equalValue);
    }

    public Query equalTo(double value) {
        return new Query(ref, orderKey, value);
    }

    public Query equalTo(String value) {
        return new Query(ref, orderKey, value);
    }

    /** Calls the listener once with the data as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = ref.read();
        if (orderKey != null && equalValue != null && value instanceof Map) {
            Map<String, Object> matches = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                Object field = child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderKey) : null;
                if (Values.sameValue(field, equalValue))
                    matches.put(child.getKey(), child.getValue());
            }
            value = matches.isEmpty() ? null : matches;
        }
        listener.onDataChange(new DataSnapshot(ref, value));
    }
}
