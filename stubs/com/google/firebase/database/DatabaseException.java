// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
