// Stand-in for com.google.firebase.database.Query: a location of the in-process database, possibly
// ordered by a child value, to which value and child listeners are attached. Listeners are told on
// the main thread, like the real SDK's.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.List;

public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    /** Path of the child value the children are ordered by, or null for key order. */
    final List<String> orderBy;

    Query(FirebaseDatabase db, List<String> path, List<String> orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    /** The same location with its children ordered by the value at this path below each child. */
    @NonNull
    public Query orderByChild(@NonNull String path) {
        // A second orderBy call replaces the ordering here, unlike the Firebase SDK, which throws
        // IllegalArgumentException.
        return new Query(db, this.path, FirebaseDatabase.split(path));
    }

    /** Told the current value, then the new value after every change under this location. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.addValueListener(this, listener, false);
        return listener;
    }

    /** Told the current value once. */
    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.addValueListener(this, listener, true);
    }

    /** Told each current child, in order, then every later addition, change, removal or move. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        db.addChildListener(this, listener);
        return listener;
    }

    /** Stops the listener added at this location; events already raised for it are dropped. */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.removeListener(this, listener);
    }
}
