// Stand-in for com.google.firebase.auth.FirebaseAuth (email/password accounts). The real SDK keeps
// the accounts on Google's servers; this one keeps them in memory for the life of the process:
// creating an account signs it in, an email can only be registered once, signing in checks the
// password, and each account has one uid that never changes.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    /** Told when the signed-in user changes. */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD_LENGTH = 6;

    private static FirebaseAuth instance;

    private static class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    /** Accounts by lower-cased email, as email addresses are matched without regard to case. */
    private final Map<String, Account> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null before any successful sign-up or sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Registers the email with the password and signs the new account in; fails if the email is
     * malformed, the password is shorter than 6 characters or the email is already registered.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            // Failures here are plain IllegalArgumentException or IllegalStateException, where the
            // real SDK fails with FirebaseAuthException subtypes, so catches of those types never
            // match.
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            return Tasks.forException(new IllegalArgumentException("The given password is invalid. Password should be at least " + MIN_PASSWORD_LENGTH + " characters."));
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (accounts.containsKey(key)) {
            return Tasks.forException(new IllegalStateException("The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        Account account = new Account(password, new FirebaseUser(uid));
        accounts.put(key, account);
        currentUser = account.user;
        // The task is already complete when returned, while the real one completes later, after
        // the server answers.
        return Tasks.forResult(new AuthResult() {
        });
    }

    /** Signs the registered account in when the password matches; otherwise the user is unchanged. */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        Account account = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        if (account == null) {
            return Tasks.forException(new IllegalStateException("There is no user record corresponding to this identifier."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new IllegalStateException("The password is invalid."));
        }
        currentUser = account.user;
        return Tasks.forResult(new AuthResult() {
        });
    }
}
