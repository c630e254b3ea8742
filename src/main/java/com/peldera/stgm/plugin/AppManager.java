/*
 * Singleton holding one app-level check: whether the app was built debuggable.
 */
package com.peldera.stgm.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppManager {

    private static class SingletonHolder {
        private static final AppManager INSTANCE = new AppManager();
    }

    public static AppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppManager() {
    }

    /**
     * 测试设备：游戏以 debuggable 方式构建
     */
    public boolean isTestDeviceDebugModle(Context context) {
        // A null context counts as not debuggable. Only the FLAG_DEBUGGABLE bit of the application
        // flags is tested.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
