// Stand-in for com.google.firebase.auth.AuthResult, the result type of the sign-up and sign-in
// tasks of the FirebaseAuth stand-in. The app only asks whether those tasks succeeded and then
// reads FirebaseAuth.getCurrentUser(), so the result carries nothing.
package com.google.firebase.auth;

public interface AuthResult {
}
