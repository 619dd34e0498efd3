// Stand-in for Firebase Realtime Database (not served here): stored data that can't be read as asked.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
