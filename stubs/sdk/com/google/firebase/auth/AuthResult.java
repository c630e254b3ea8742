// Stand-in for Firebase Authentication (a Google service, not rebuilt): the result of a sign-in.
package com.google.firebase.auth;

/**
 * Empty, unlike Firebase's AuthResult, which gives the user through getUser().
 */
public class AuthResult {
}
