// Stand-in for Cloud Firestore (no registry serves it): in-memory documents.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One store per process: documents by id, kept per collection path. */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, JsonElement>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        synchronized (collections) {
            return new CollectionReference(collections.computeIfAbsent(collectionPath, path -> new LinkedHashMap<>()));
        }
    }
}
