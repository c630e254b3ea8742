// Stand-in for Facebook app events (a vendor analytics service, not rebuilt): remembers the activated app.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    public static Application activatedApp;

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook sdk must be initialized before activating the app");
        }
        activatedApp = application;
    }
}
