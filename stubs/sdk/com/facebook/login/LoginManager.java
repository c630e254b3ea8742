// Stand-in for the Facebook Android SDK login (a vendor service, not rebuilt): no Facebook account, no network.
// Login starts the login activity for result (REQUEST_CODE); its answer goes through CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_TOKEN = "facebookAccessToken";
    public static final String EXTRA_ERROR = "facebookError";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Data access never expires in the stand-in. */
    public void reauthorizeDataAccess(Activity activity) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    /** The stand-in keeps no logged-in Facebook account, so there is nothing to forget. */
    public void logOut() {
    }
}
