// Stand-in for Cloud Firestore, which is not served here. Documents are kept in memory on this
// machine by path; the app's paths (users/{uid}/...) keep each signed-in user's data apart.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final List<Query.Watch> watches = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /** Hands the collection's snapshot listeners what changed, on the writer's thread. */
    void changed(String collectionPath) {
        List<Query.Watch> matching = new ArrayList<>();
        synchronized (this) {
            for (Query.Watch watch : watches)
                if (watch.query.path.equals(collectionPath))
                    matching.add(watch);
        }
        for (Query.Watch watch : matching)
            watch.deliver();
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
