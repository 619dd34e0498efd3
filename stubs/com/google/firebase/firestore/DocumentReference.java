// Stand-in for Cloud Firestore (not served here): one document, written and read at once.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(firestore, path + "/" + id);
    }

    /** Writes the fields; with merge they are added to the document, else they replace it. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            if (document == null || !options.merge)
                document = new HashMap<>();
            for (Map.Entry<String, Object> field : data.entrySet())
                document.put(field.getKey(), field.getValue() == FieldValue.SERVER_TIMESTAMP ? new Date() : field.getValue());
            firestore.documents.put(path, document);
        }
        return Tasks.forResult(null);
    }

    /** Replaces the document by the fields. */
    public Task<Void> set(Map<String, Object> data) {
        synchronized (firestore) {
            firestore.documents.remove(path);
        }
        return set(data, SetOptions.merge());
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents.remove(path);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> document = firestore.documents.get(path);
            return Tasks.forResult(new DocumentSnapshot(document != null ? new HashMap<>(document) : null));
        }
    }
}
