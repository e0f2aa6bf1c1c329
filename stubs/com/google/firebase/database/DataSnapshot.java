// Stand-in for Firebase Realtime Database (no registry serves it): a small in-memory database.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class DataSnapshot {
    private final String key;
    final JsonElement value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
        this.children = new ArrayList<>();
    }

    DataSnapshot(String key, List<DataSnapshot> children) {
        this.key = key;
        this.value = null;
        this.children = new ArrayList<>(children);
    }

    public Iterable<DataSnapshot> getChildren() {
        return children;
    }

    /** Maps the stored value onto the class through Gson. */
    public <T> T getValue(Class<T> valueType) {
        try {
            return new Gson().fromJson(value, valueType);
        } catch (JsonParseException e) {
            throw new DatabaseException("Failed to convert value of " + key + " to " + valueType.getName(), e);
        }
    }
}
