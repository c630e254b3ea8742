// Stand-in for Firebase Authentication (a Google service, not rebuilt): a token from another provider.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
