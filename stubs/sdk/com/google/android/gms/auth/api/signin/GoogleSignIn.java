// Stand-in for Google Sign-In (a Google service, not rebuilt): no Google account, no network. The sign-in
// activity's answer is an Intent carrying the account's ID token in the extra EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account in the sign-in activity's answer; without one the sign-in was cancelled (status 12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new Task<>(null, new ApiException(12501, "sign in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
