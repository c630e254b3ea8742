/*
 * Starts the SDK for an Application and keeps process-wide state in static fields. start records
 * the app and opens the file cache. It copies manifest meta-data, cached geo values and locale
 * into Constant, prepares the resource directory and registers the task receiver. It applies the
 * last cached app config at once, so settings such as start_delay work before the network answers,
 * and fetches a fresh config once GeoUtils has updated geo info. Whether that fetch succeeds or
 * fails, onAppConfig posts the initialisation of self-promotion, tasks and ad config to
 * BaseAgent's handler. isDelay uses startDelay and Constant.appStartTime to hold ads back after a
 * cold start.
 */
package com.peldera.stgm.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.peldera.stgm.adboost.SelfAgent;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.task.TaskAgent;
import com.peldera.stgm.task.service.TaskReceiver;
import com.peldera.stgm.utils.ACache;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.FileUtils;
import com.peldera.stgm.utils.GeoUtils;
import com.peldera.stgm.utils.LocalUtils;
import com.peldera.stgm.utils.SystemUtils;
import com.peldera.stgm.utils.http.Callback;
import com.peldera.stgm.utils.http.HttpUtils;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK 启动：设置、缓存、地理信息和应用配置
 */
public class AppStart {
    /**
     * Set by start and read statically by other modules; it stays null until start runs, which
     * TaskTools.isOpenTaskSystem checks.
     */
    public static Application mApp;
    /**
     * File cache under filesDir/acache. It holds the last app config (last_app_cfg), its task
     * array (last_app_task), isChildDirected, and the ip, ipfeature and is_eu values read at
     * start.
     */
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

    /**
     * mApp and cache are assigned first because later steps in this method read the cache, and the
     * runnable posted by onAppConfig reads mApp.
     */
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
        // The path always ends with File.separator, so callers such as TaskTools.getShareImgUrl
        // append a file name directly; makeDirs creates the directory when it is absent.
        Constant.publicResourceDir = new File(app.getFilesDir(), FileUtils.getSpecialPath()).getAbsolutePath() + File.separator;
        FileUtils.makeDirs(Constant.publicResourceDir);
        registerTaskReceiver(app);
        // Reset here because setAppConfig returns early on an empty or unparsable config without
        // touching startDelay. A config that parses sets startDelay, to 0 when start_delay is
        // absent.
        startDelay = 0;
        if (DLog.isDebug()) {
            DLog.d("AppStart appkey=" + Constant.appkey + ",pubid=" + Constant.pubid + ",domain=" + Constant.currentDomain + ",cty=" + Constant.cty);
        }
        // 先用缓存的配置（地理信息刷新间隔、GDPR、冷启动延迟），再取新的
        setAppConfig(cache.getString("last_app_cfg"));
        // loadAppConfig runs from the geo update's callback, so the config request waits until
        // that update has finished.
        GeoUtils.updateGeo(new InfoUpdateCallback() {
            @Override
            public void onCall() {
                loadAppConfig();
            }
        });
    }

    /**
     * API 26 起清单里的 TaskReceiver 收不到应用安装和其他应用的完成任务广播，在运行时登记
     */
    private static void registerTaskReceiver(Application app) {
        // Below API 26 nothing is registered here. From API 33 the flag is RECEIVER_EXPORTED, so
        // broadcasts sent by other apps reach the receiver; below that it is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_EXPORTED : 0;
            IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // ACTION_PACKAGE_ADDED intents carry a package: data URI, so without this scheme the
            // filter would match none of them.
            added.addDataScheme("package");
            // One receiver instance serves both filters.
            TaskReceiver receiver = new TaskReceiver();
            app.registerReceiver(receiver, added, flags);
            app.registerReceiver(receiver, new IntentFilter("com.peldera.stgm.task.action.COMPLETE_TASK"), flags);
        }
    }

    /**
     * 取应用配置；失败时保留缓存里的
     */
    private void loadAppConfig() {
        String url = "https://" + Constant.currentDomain + "/v5/0/" + Constant.appkey + "/" + Constant.cty + "?t=" + Constant.getUrlTimestamp();
        HttpUtils.get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                DLog.e("app config onFailure", e);
                // onAppConfig still runs on failure, so modules initialise from whatever
                // setAppConfig applied from the cache at start.
                onAppConfig();
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is decoded with the appkey. If decoding throws, the catch below
                    // logs it and Constant keeps the values from the cached config.
                    String cfg = LocalUtils.decode(new String(response.responseContent, "utf-8"), Constant.appkey);
                    JSONObject json = setAppConfig(cfg);
                    // Only a config that parsed is cached, so a bad response never replaces the
                    // last good one.
                    if (json != null) {
                        cache.put("last_app_cfg", cfg);
                        JSONArray task = json.optJSONArray("task");
                        // optJSONArray gives null when the config has no task array, and null is
                        // then stored rather than an array string.
                        cache.put("last_app_task", task == null ? null : task.toString());
                        cache.putObject("isChildDirected", json.optBoolean("isChildDirected"));
                    }
                } catch (Exception e) {
                    DLog.e("app config error", e);
                }
                // This sits outside the try so the modules initialise even when the response could
                // not be decoded or parsed.
                onAppConfig();
            }
        });
    }

    /**
     * 应用配置里与 Constant 字段同名的键设置这些字段；start_delay 为冷启动延迟
     */
    private JSONObject setAppConfig(String cfg) {
        // Null or empty input, as on a first run with nothing cached, changes nothing and returns
        // null.
        if (TextUtils.isEmpty(cfg)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(cfg);
            // Each optX falls back to the current Constant value, so a key missing from this
            // config keeps the value set by an earlier config.
            Constant.taskType = json.optInt("taskType", Constant.taskType);
            Constant.tagTask = json.optString("tagTask", Constant.tagTask);
            Constant.categoryTask = json.optString("categoryTask", Constant.categoryTask);
            Constant.ages = json.optString("ages", Constant.ages);
            Constant.tags = json.optString("tags", Constant.tags);
            Constant.showPolicy = json.optBoolean("showPolicy", Constant.showPolicy);
            Constant.geoUpdateTime = json.optLong("geoUpdateTime", Constant.geoUpdateTime);
            JSONObject logSwitch = json.optJSONObject("logSwitch");
            // When logSwitch is present the map is replaced as a whole, and a non-integer value
            // becomes 0 through optInt. When it is absent, the previous map stays.
            if (logSwitch != null) {
                Map<String, Integer> map = new HashMap<>();
                for (Iterator<String> it = logSwitch.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, logSwitch.optInt(key));
                }
                Constant.logSwitch = map;
            }
            // Unlike the fields above, start_delay falls back to 0 rather than to the previous
            // value; for example, start_delay 3 gives a 3000 ms window in isDelay.
            startDelay = json.optLong("start_delay", 0);
            return json;
        } catch (JSONException e) {
            DLog.e("app config error", e);
            return null;
        }
    }

    /**
     * 应用配置已就绪（新取到的或缓存里的），在主线程交给读取它的模块
     */
    private void onAppConfig() {
        if (DLog.isDebug()) {
            DLog.d("AppStart app config " + (cache.getString("last_app_cfg") != null ? "ready" : "missing"));
        }
        // Posting makes the modules initialise on the handler's thread whichever thread the HTTP
        // callback ran on, in the order listed, inside one runnable.
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                SelfAgent.initData(mApp);
                // 任务数据：TaskAgent.initData 交替地初始化和只清除标记，连调两次恰好初始化一次
                TaskAgent.initData(mApp);
                TaskAgent.initData(mApp);
                AdConfigService.getInstance().initAdStrategyConfigs();
                AdManager.getInstance().initDataConfig();
                AdConfigService.getInstance().checkUpdateData();
            }
        });
    }

    /**
     * 冷启动延迟期间返回 true，不展示广告
     */
    public boolean isDelay() {
        // Example: with start_delay 3, 2500 ms after start gives 2500 < 3000 and so true, while
        // 3001 ms gives false. A startDelay of 0 gives false for any elapsed time of zero or more.
        return System.currentTimeMillis() - Constant.appStartTime < startDelay * 1000L;
    }
}
