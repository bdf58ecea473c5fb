// Stand-in for com.google.firebase.database.DatabaseError, the argument of the listeners'
// onCancelled. The in-process database has no security rules and no connection to lose, so no
// listener is ever cancelled and no error is ever made; the class exists for those signatures.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
