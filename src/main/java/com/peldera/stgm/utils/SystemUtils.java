/*
 * Static helpers that query the running application held in AppStart.mApp: connectivity, tablet
 * size, class presence and manifest meta-data. Each one catches failures and answers false or null
 * instead of throwing.
 */
package com.peldera.stgm.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.peldera.stgm.plugin.AppStart;

public class SystemUtils {

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppStart.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected counts as unavailable, and so does having
            // no active network at all.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPad() {
        return DeviceUtil.isPad(AppStart.mApp);
    }

    public static boolean checkClass(String className) {
        try {
            // Class.forName also initializes the class. Catching Throwable covers linkage errors
            // as well as ClassNotFoundException.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static Bundle getMetaData() {
        try {
            // Read again on every call. Any failure gives null, which the callers treat as no
            // meta-data.
            return AppStart.mApp.getPackageManager().getApplicationInfo(AppStart.mApp.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean getMetaDataBoolean(String key) {
        Bundle metaData = getMetaData();
        // Compares the string form, so a Boolean true and the string "true" both count. "TRUE"
        // does not.
        return metaData != null && "true".equals(String.valueOf(metaData.get(key)));
    }

    public static String getMetaDataInApp(String key) {
        Bundle metaData = getMetaData();
        Object value = metaData == null ? null : metaData.get(key);
        // Non-string values, such as integer meta-data, are returned in string form.
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getMetaDataInDeubg(String key) {
        // Always false outside debug mode, whatever the manifest says.
        return DLog.isDebug() && getMetaDataBoolean(key);
    }
}
