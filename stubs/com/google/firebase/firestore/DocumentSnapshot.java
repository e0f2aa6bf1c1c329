// Stand-in for Cloud Firestore (no registry serves it): in-memory documents.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DocumentSnapshot {
    private final JsonElement data;

    DocumentSnapshot(JsonElement data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : new Gson().fromJson(data, valueType);
    }
}
