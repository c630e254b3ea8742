// Stand-in for Firebase Authentication (a Google service, not rebuilt): an account.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {
    /**
     * A new random uid for each object, whereas a Firebase uid stays the same for an account.
     */
    private final String uid = UUID.randomUUID().toString();
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
