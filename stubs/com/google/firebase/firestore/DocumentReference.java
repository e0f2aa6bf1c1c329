// Stand-in for Cloud Firestore (no registry serves it): in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

public class DocumentReference {
    private final Map<String, JsonElement> documents;
    private final String id;

    DocumentReference(Map<String, JsonElement> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    /** Replaces the document with the object's fields, mapped through Gson. */
    public Task<Void> set(Object data) {
        synchronized (documents) {
            documents.put(id, new Gson().toJsonTree(data));
        }
        return Tasks.forResult(null);
    }
}
