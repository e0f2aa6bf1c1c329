// Stand-in for Cloud Firestore (no registry serves it): in-memory documents.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;

import java.util.Map;

public class CollectionReference extends Query {
    CollectionReference(Map<String, JsonElement> documents) {
        super(documents, null, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(documents, documentPath);
    }
}
