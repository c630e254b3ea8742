package com.peldera.stgm.plugin;

import android.app.Application;

import com.peldera.stgm.utils.ACache;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.FileUtils;
import com.peldera.stgm.utils.LocalUtils;
import com.peldera.stgm.utils.SystemUtils;

import java.io.File;

/**
 * SDK 启动：设置、缓存、地理信息和应用配置
 */
public class AppStart {
    public static Application mApp;
    public static ACache cache;

    /** 冷启动延迟，秒，来自应用配置 start_delay */
    private long startDelay;

    private static class SingletonHolder {
        private static final AppStart INSTANCE = new AppStart();
    }

    public static AppStart getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppStart() {
    }

    void start(Application app) {
        mApp = app;
        cache = new ACache(new File(app.getFilesDir(), "acache"));
        Constant.appkey = SystemUtils.getMetaDataInApp("APP_KEY");
        Constant.pubid = SystemUtils.getMetaDataInApp("PUB_ID");
        Constant.currentDomain = SystemUtils.getMetaDataInApp("SERVER_DOMAIN");
        Constant.ip = cache.getString("ip");
        Constant.ipfeature = cache.getString("ipfeature");
        Constant.iseu = cache.getInt("is_eu");
        Constant.cty = LocalUtils.getCty();
        Constant.language = LocalUtils.getLanguage();
        Constant.appStartTime = System.currentTimeMillis();
        Constant.publicResourceDir = new File(app.getFilesDir(), FileUtils.getSpecialPath()).getAbsolutePath() + File.separator;
        FileUtils.makeDirs(Constant.publicResourceDir);
        startDelay = 0;
        if (DLog.isDebug()) {
            DLog.d("AppStart appkey=" + Constant.appkey + ",pubid=" + Constant.pubid + ",domain=" + Constant.currentDomain + ",cty=" + Constant.cty);
        }
    }

    /**
     * 冷启动延迟期间返回 true，不展示广告
     */
    public boolean isDelay() {
        return System.currentTimeMillis() - Constant.appStartTime < startDelay * 1000L;
    }
}
