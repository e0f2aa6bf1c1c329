// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Children ordered by priority, as the real database orders a query that names no order. */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final Double startAt;
    private final int limit;

    Query(FirebaseDatabase database, String path, Double startAt, int limit) {
        this.database = database;
        this.path = path;
        this.startAt = startAt;
        this.limit = limit;
    }

    public Query startAt(double value) {
        return new Query(database, path, value, limit);
    }

    public Query limitToFirst(int limit) {
        return new Query(database, path, startAt, limit);
    }

    /** Delivers the matching children once, on the main looper. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot()));
        return listener;
    }

    private DataSnapshot snapshot() {
        List<DataSnapshot> children = new ArrayList<>();
        synchronized (database) {
            for (DataSnapshot child : database.childrenByPath.getOrDefault(path, Collections.emptyMap()).values()) {
                if (startAt == null || (child.priority != null && child.priority >= startAt)) {
                    children.add(child);
                }
            }
        }
        children.sort(Comparator.comparing(child -> child.priority, Comparator.nullsFirst(Comparator.naturalOrder())));
        return new DataSnapshot(path, children.subList(0, Math.min(limit, children.size())));
    }
}
