// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

public class DatabaseError {
}
