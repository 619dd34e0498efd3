// Stand-in for Cloud Firestore (not served here): a document's fields when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    /** The document's name, the last part of its path. */
    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public String getString(String field) {
        return data != null ? (String) data.get(field) : null;
    }

    public Long getLong(String field) {
        Object value = data != null ? data.get(field) : null;
        return value != null ? ((Number) value).longValue() : null;
    }

    public boolean exists() {
        return data != null;
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
