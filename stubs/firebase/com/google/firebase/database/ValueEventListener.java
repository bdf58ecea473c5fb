// Stand-in for com.google.firebase.database.ValueEventListener: told the whole value at a location
// when it is added and again after every change under that location, on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot dataSnapshot);

    void onCancelled(@NonNull DatabaseError databaseError);
}
