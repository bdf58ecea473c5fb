// Stand-in for com.google.firebase.database.DataSnapshot: an unchanging copy of the value at one
// location of the in-process database, taken when the event that carries it was raised. Children
// come in the order of the query the snapshot was read through (orderByChild), else by key.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /** A leaf (String, Long, Double, Boolean), a node of the tree (copied), or null. */
    private final Object value;
    /** Path of the child value the children are ordered by, or null for key order. */
    private final List<String> orderBy;

    DataSnapshot(String key, Object value, List<String> orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    /** The last part of the location's path; null for the root. */
    @Nullable
    public String getKey() {
        return key;
    }

    /** True when the location holds data. */
    public boolean exists() {
        return value != null;
    }

    /**
     * The data as String, Long, Double or Boolean, or as a Map from child key to such values (or
     * further Maps) for a location with children; null when the location is empty.
     */
    @Nullable
    public Object getValue() {
        // A node is always a Map here; the real SDK hands out a List when the keys look like array
        // indices (0, 1, 2, ...).
        return FirebaseDatabase.toPlain(value);
    }

    /** The snapshot of a location below this one; "a/b" goes two levels down. */
    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> segments = FirebaseDatabase.split(path);
        Object v = FirebaseDatabase.valueAt(value, segments);
        String k = segments.isEmpty() ? key : segments.get(segments.size() - 1);
        return new DataSnapshot(k, v, null);
    }

    /** True when the location below this one holds data. */
    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    /** The direct children, in query order. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.orderedChildren(value, orderBy)) {
            children.add(new DataSnapshot(e.getKey(), e.getValue(), null));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + FirebaseDatabase.toPlain(value) + " }";
    }
}
