// Stand-in for Cloud Firestore (no registry serves it): in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    final Map<String, JsonElement> documents;
    private final String field;
    private final List<JsonElement> values;

    Query(Map<String, JsonElement> documents, String field, List<JsonElement> values) {
        this.documents = documents;
        this.field = field;
        this.values = values;
    }

    /** Matches documents whose field equals one of the values. */
    public Query whereIn(String field, List<? extends Object> values) {
        List<JsonElement> wanted = new ArrayList<>();
        for (Object value : values) {
            wanted.add(new Gson().toJsonTree(value));
        }
        return new Query(documents, field, wanted);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        synchronized (documents) {
            for (JsonElement document : documents.values()) {
                if (field == null || values.contains(document.getAsJsonObject().get(field))) {
                    matches.add(new DocumentSnapshot(document));
                }
            }
        }
        // Returns an already completed task, whereas Firestore completes the task later, once the
        // read is done.
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
