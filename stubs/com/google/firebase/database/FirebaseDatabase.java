// Stand-in for Firebase Realtime Database, which is not served here. The database is a server: its tree
// outlives the app's process and data, kept on this machine in the file firebase-database of the system's
// temporary folder, read at each access and written after each change. The app's paths (users/{uid}/...)
// keep each signed-in user's data apart.
package com.google.firebase.database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance =
            new FirebaseDatabase(new File(System.getProperty("java.io.tmpdir"), "firebase-database"));
    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The tree as the file holds it (maps, lists, strings, booleans, longs and doubles); empty before the first write. */
    @SuppressWarnings("unchecked")
    Map<String, Object> load() {
        if (!file.exists())
            return new LinkedHashMap<>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new DatabaseException("Can't read " + file + ": " + e);
        }
    }

    /** Writes the tree into a new file that then takes the old one's place, so that no reader sees half of it. */
    void save(Map<String, Object> root) {
        try {
            File next = File.createTempFile("firebase-database", ".new", file.getParentFile());
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(next))) {
                out.writeObject(root);
            }
            Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new DatabaseException("Can't write " + file + ": " + e);
        }
    }
}
