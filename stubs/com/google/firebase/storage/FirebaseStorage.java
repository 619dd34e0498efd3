// Stand-in for Firebase Storage, which is not served here. Files are kept on this machine, under the
// folder firebase-storage in the system's temporary folder; a reference is a path below it.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance =
            new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference(String location) {
        return new StorageReference(new File(root, location));
    }
}
