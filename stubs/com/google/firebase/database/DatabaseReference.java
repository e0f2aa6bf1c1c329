// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null, Integer.MAX_VALUE);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores the value, mapped through Gson, at this location; null removes it. */
    public void setValue(Object value) {
        int slash = path.lastIndexOf('/');
        String parent = slash < 0 ? "" : path.substring(0, slash);
        String key = path.substring(slash + 1);
        synchronized (database) {
            if (value == null) {
                database.childrenByPath.getOrDefault(parent, Collections.emptyMap()).remove(key);
                return;
            }
            database.childrenByPath.computeIfAbsent(parent, p -> new LinkedHashMap<>())
                    .put(key, new DataSnapshot(key, new Gson().toJsonTree(value)));
        }
    }
}
