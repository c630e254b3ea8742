// Stand-in for Firebase Authentication (a Google service, not rebuilt): accounts are kept in memory, no network.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Accounts by email, or by "provider:token" for those signed in with a credential. */
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;
    /** The address the last password-reset mail went to (no mail leaves the machine). */
    public String passwordResetEmail;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return failed("The email address is already in use by another account.");
        }
        users.put(email, new FirebaseUser(email));
        passwords.put(email, password);
        return signIn(users.get(email));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!password.equals(passwords.get(email))) {
            return failed("The password is invalid or the user does not exist.");
        }
        return signIn(users.get(email));
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email)) {
            return failed("There is no user record corresponding to this identifier.");
        }
        passwordResetEmail = email;
        return new Task<>(null, null);
    }

    /** The first sign-in with a credential makes its account. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String key = credential.provider + ":" + credential.token;
        if (!users.containsKey(key)) {
            users.put(key, new FirebaseUser(null));
        }
        return signIn(users.get(key));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return new Task<>(new AuthResult(), null);
    }

    private static <T> Task<T> failed(String message) {
        return new Task<>(null, new Exception(message));
    }
}
