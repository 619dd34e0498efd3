// Stand-in for Firebase Realtime Database (not served here): a location in the tree.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(null, null, null);
        this.database = database;
        this.path = path;
    }

    @Override
    public Query orderByChild(String key) {
        return new Query(this, key, null);
    }

    @Override
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Query(this, null, null).addListenerForSingleValueEvent(listener);
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** A new child under a key that sorts after the ones pushed before. */
    public synchronized DatabaseReference push() {
        // Keys are "-" and a zero-padded 13-digit millisecond count rather than Firebase's
        // 20-character push ids, though they still sort in push order.
        lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
        return child(String.format("-%013d", lastPushTime));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Stores the value here (null removes it), then tells the listener. */
    public void setValue(Object value, CompletionListener listener) {
        synchronized (database) {
            Map<String, Object> root = database.load(), parent = root;
            String[] keys = path.split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = parent.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    parent.put(keys[i], next);
                }
                parent = (Map<String, Object>) next;
            }
            Object stored = Values.toStored(value);
            // The write and the listener call happen at once on this thread with a null error, and
            // emptied parent maps stay in the tree; Firebase completes asynchronously and drops
            // empty nodes.
            if (stored == null)
                parent.remove(keys[keys.length - 1]);
            else
                parent.put(keys[keys.length - 1], stored);
            database.save(root);
        }
        if (listener != null)
            listener.onComplete(null, this);
    }

    Object read() {
        synchronized (database) {
            Object node = database.load();
            for (String key : path.split("/")) {
                if (key.isEmpty())
                    continue;
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            return Values.copy(node);
        }
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
