// Stand-in for Firebase Realtime Database (not served here): the data at a location when it was read.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /**
     * A key holding a slash finds nothing here, whereas Firebase's child takes a relative path
     * such as "a/b" and reads the nested value.
     */
    public DataSnapshot child(String key) {
        return new DataSnapshot(ref.child(key), value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object key : ((Map<?, ?>) value).keySet())
                children.add(child((String) key));
        return children;
    }

    public <T> T getValue(Class<T> type) {
        return Values.fromStored(value, type);
    }
}
