// Stand-in for com.google.firebase.database.DatabaseReference: a location of the in-process
// database that can be written. Writes apply at once to the one tree of the process, and every
// listener whose location they touch is told on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null);
    }

    /** The location below this one; "a/b" goes two levels down. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, p);
    }

    /** A new child location with a unique key that sorts after every key pushed before it. */
    @NonNull
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** The last part of the path; null for the root. */
    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the data here with a String, number, Boolean or Map of such values (or further Maps);
     * ServerValue.TIMESTAMP becomes the current time in milliseconds, and null or an empty Map
     * removes the data.
     */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        // The task is complete on return, while the real one completes only when the server has
        // accepted the write.
        return db.set(path, value);
    }

    /**
     * Writes each entry at its own path below this location ("a/b" keys reach further down) in one
     * step, leaving the other children as they are; listeners hear of it once.
     */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        return db.update(path, update);
    }
}
