// Stand-in for Cloud Firestore (not served here): told of a snapshot, or of the error that stopped it.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
