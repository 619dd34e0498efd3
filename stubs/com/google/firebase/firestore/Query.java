// Stand-in for Cloud Firestore (not served here): the documents of one collection, optionally those
// whose field equals a value, read at once or watched with snapshot listeners.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries scan the shared document map for direct children of the path, and each Watch compares a
 * new scan against its last one to find what changed.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final String field;
    private final Object value;

    Query(FirebaseFirestore firestore, String path, String field, Object value) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.value = value;
    }

    /**
     * Each call replaces the earlier filter, where real Firestore combines them.
     */
    public Query whereEqualTo(String field, Object value) {
        return new Query(firestore, path, field, value);
    }

    /** The matching documents by path, each a copy of its fields. */
    private Map<String, Map<String, Object>> read() {
        // Results come in HashMap order, not ordered by document ID as in real Firestore.
        Map<String, Map<String, Object>> result = new HashMap<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> e : firestore.documents.entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(path + "/") || key.indexOf('/', path.length() + 1) != -1)
                    continue;
                if (field != null && (value == null ? e.getValue().get(field) != null : !value.equals(e.getValue().get(field))))
                    continue;
                result.put(key, new HashMap<>(e.getValue()));
            }
        }
        return result;
    }

    private DocumentSnapshot snapshot(String documentPath, Map<String, Object> data) {
        return new DocumentSnapshot(new DocumentReference(firestore, documentPath), data);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : read().entrySet())
            documents.add(snapshot(e.getKey(), e.getValue()));
        return Tasks.forResult(new QuerySnapshot(documents, new ArrayList<DocumentChange>()));
    }

    /** The listener hears the documents there are now (as added), then each change. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Watch watch = new Watch(this, listener);
        synchronized (firestore) {
            firestore.watches.add(watch);
        }
        watch.deliver();
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (firestore) {
                    firestore.watches.remove(watch);
                }
            }
        };
    }

    static final class Watch {
        final Query query;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, Map<String, Object>> last = new HashMap<>();

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        synchronized void deliver() {
            Map<String, Map<String, Object>> now = query.read();
            List<DocumentSnapshot> documents = new ArrayList<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
                DocumentSnapshot doc = query.snapshot(e.getKey(), e.getValue());
                documents.add(doc);
                Map<String, Object> before = last.get(e.getKey());
                if (before == null)
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, doc));
                else if (!before.equals(e.getValue()))
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, doc));
            }
            for (Map.Entry<String, Map<String, Object>> e : last.entrySet())
                if (!now.containsKey(e.getKey()))
                    changes.add(new DocumentChange(DocumentChange.Type.REMOVED, query.snapshot(e.getKey(), e.getValue())));
            last = now;
            // If the first scan is empty, no listener is called here, whereas real Firestore
            // always sends an initial snapshot. Later scans that find nothing changed also call no
            // listener.
            if (!changes.isEmpty())
                listener.onEvent(new QuerySnapshot(documents, changes), null);
        }
    }
}
