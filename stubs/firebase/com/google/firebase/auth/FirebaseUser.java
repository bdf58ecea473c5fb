// Stand-in for com.google.firebase.auth.FirebaseUser: an account of the in-process FirebaseAuth
// stand-in, identified by a uid that stays the same for the account for the life of the process.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
