// Stand-in for Cloud Firestore (not served here): writes are applied at once, none waits.
package com.google.firebase.firestore;

public class SnapshotMetadata {
    public boolean hasPendingWrites() {
        return false;
    }
}
