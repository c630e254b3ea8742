/*
 * Writes SDK logs under one tag. Debug output depends on AppManager's test-device check for the
 * running app. Errors and fc messages are written unconditionally, at error and info level. The
 * multi-part d overloads join their non-null parts with single spaces.
 */
package com.peldera.stgm.utils;

import android.util.Log;

import com.peldera.stgm.plugin.AppManager;
import com.peldera.stgm.plugin.AppStart;

/**
 * SDK 日志：d() 只在调试模式输出，e() 和 fc() 总是输出
 */
public class DLog {
    private static final String TAG = "stgm";

    public static boolean isDebug() {
        // Checked again on every d call. Callers also test it first, to avoid building messages
        // that would be dropped.
        return AppManager.getInstance().isTestDeviceDebugModle(AppStart.mApp);
    }

    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String module, String adType, String page, String msg) {
        d(join(module, adType, page, msg));
    }

    public static void d(String className, String method, String platform, String adType, String page, String msg) {
        d(join(className, method, platform, adType, page, msg));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void fc(String msg) {
        Log.i(TAG, msg);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                // Example: join("Task", null, "home", "ok") gives "Task home ok". Nulls add no
                // extra space.
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }
}
