// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Children ordered by a numeric field of theirs; those without it come first and fail startAt. */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Double startAt;
    private final int limit;

    Query(FirebaseDatabase database, String path, String orderBy, Double startAt, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.startAt = startAt;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, startAt, limit);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderBy, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, orderBy, startAt, limit);
    }

    /** Delivers the matching children once, on the main looper. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // onCancelled is never called here; the real client calls it when the read fails or is
        // denied.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
    }

    private Double orderValue(DataSnapshot child) {
        JsonElement field = orderBy == null || !child.value.isJsonObject() ? null : child.value.getAsJsonObject().get(orderBy);
        return field != null && field.isJsonPrimitive() && field.getAsJsonPrimitive().isNumber() ? field.getAsDouble() : null;
    }

    private DataSnapshot snapshot() {
        List<DataSnapshot> children = new ArrayList<>();
        synchronized (database) {
            for (DataSnapshot child : database.childrenByPath.getOrDefault(path, Collections.emptyMap()).values()) {
                Double value = orderValue(child);
                if (startAt == null || (value != null && value >= startAt)) {
                    children.add(child);
                }
            }
        }
        // Equal values keep insertion order here, whereas Firebase sorts children with equal
        // values by key.
        children.sort(Comparator.comparing(this::orderValue, Comparator.nullsFirst(Comparator.naturalOrder())));
        return new DataSnapshot(path, children.subList(0, Math.min(limit, children.size())));
    }
}
