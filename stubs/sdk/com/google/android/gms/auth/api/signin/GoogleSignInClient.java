// Stand-in for Google Sign-In (a Google service, not rebuilt): the client that starts the sign-in activity.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** The stand-in keeps no signed-in Google account, so there is nothing to forget. */
    public void signOut() {
    }
}
