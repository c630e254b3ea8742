/*
 * Singleton that sets up task web pages. It passes WebView setup to TaskWebActivityManager and
 * registers OfferModule with the JSBridge config under the "OfferBridge" protocol.
 */
package com.peldera.stgm.task.presenter;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.peldera.stgm.task.manager.TaskWebActivityManager;
import com.peldera.stgm.utils.jsbridge.JSBridge;
import com.peldera.stgm.utils.jsbridge.JsBridgeConfig;

public class TaskWebActivityImpl {

    private static final TaskWebActivityImpl instance = new TaskWebActivityImpl();

    private TaskWebActivityImpl() { }

    public static TaskWebActivityImpl getInstance() {
        return instance;
    }

    /*
    * 初始化
    * */
    public void initWebView(Activity activity, WebView webView, boolean isDefault,
                            TextView textView) {

        TaskWebActivityManager.getInstance()
                .initWebView(activity, webView, isDefault, textView);

    }

    public void registerJsModule() {
        try {
            JsBridgeConfig config = JSBridge.getConfig();
            if (config != null) {
                // The config is cleared before the protocol and module are set. Any failure here
                // is printed, and registration is skipped.
                config.clear();
                config.setProtocol("OfferBridge");
                config.registerModule(OfferModule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
