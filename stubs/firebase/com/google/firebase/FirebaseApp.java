// Stand-in for com.google.firebase.FirebaseApp (Firebase core). The real one reads the project's
// Google services configuration to reach Google's servers; here the auth, database and messaging
// stand-ins all live in this process and need no configuration, so there is one default app.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Creates the default app on the first call; later calls return the same one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
