// Stand-in for the GameAnalytics Android SDK (a vendor analytics service, not rebuilt): keeps its settings.
package com.gameanalytics.sdk;

import android.app.Activity;

public class GameAnalytics {
    public static boolean infoLog;
    public static boolean verboseLog;
    public static String build;
    public static String gameKey;

    public static void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static void configureBuild(String buildName) {
        build = buildName;
    }

    /**
     * Keeps only the key; unlike the real SDK, it starts no session and sends nothing.
     */
    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        if (key == null || secret == null) {
            throw new IllegalArgumentException("game key and secret are required");
        }
        gameKey = key;
    }
}
