/*
 * Static helpers for pixel sizes, tablet detection and the app's version name.
 */
package com.peldera.stgm.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel. Example: 50 dp at density 2.625 is 131.25 + 0.5
        // = 131.75, which gives 131.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPad(Context context) {
        // Both the large and xlarge size classes count as a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure answers an empty string.
            return "";
        }
    }
}
