// Stand-in for the Tapjoy SDK (an ad network, not rebuilt): connect() succeeds for any SDK key; placements are
// filled unless Tapjoy.noFill. Callbacks come on the main thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

public class Tapjoy {
    /** Set by tests: every placement request then answers "no content". */
    public static boolean noFill;

    private static boolean connected;

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserConsent(String consent) {
    }

    public static void subjectToGDPR(boolean gdpr) {
    }

    public static boolean connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = !TextUtils.isEmpty(sdkKey);
                if (connected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
        return true;
    }

    public static void setActivity(Activity activity) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
