// Stand-in for Cloud Firestore (not served here): one document, written and read at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes go to the shared in-memory map at once and return finished Tasks, unlike real
 * Firestore; server timestamps become this machine's Date, and the parent collection's listeners
 * run before set or delete returns.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(firestore, path + "/" + id);
    }

    /** Writes the fields; with merge they are added to the document, else they replace it. */
    public Task<Void> set(Map<String, ?> data) {
        return set(data, SetOptions.OVERWRITE);
    }

    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null || !options.merge)
                document = new HashMap<>();
            for (Map.Entry<String, ?> field : data.entrySet())
                document.put(field.getKey(), field.getValue() == FieldValue.SERVER_TIMESTAMP ? new Date() : field.getValue());
            firestore.documents.put(path, document);
        }
        firestore.changed(getParent().path);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents.remove(path);
        }
        firestore.changed(getParent().path);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(this, document != null ? new HashMap<>(document) : null));
        }
    }
}
