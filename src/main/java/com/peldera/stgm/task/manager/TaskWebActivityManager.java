/*
 * Sets up a WebView for task pages. It configures the settings, keeps every navigation inside the
 * same view, injects the JSBridge script after each page finishes loading, and routes JavaScript
 * prompt() calls to JSBridge. Page titles are shown in an optional TextView. The isdefault flag
 * selects between normal caching with the stock user agent and cache-only loading with a custom
 * device-type user agent. initWebView is the single entry point, and it calls the three private
 * setup steps in order on one shared instance.
 */
package com.peldera.stgm.task.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;
import com.peldera.stgm.utils.jsbridge.JSBridge;

public class TaskWebActivityManager {

    private static final TaskWebActivityManager instance = new TaskWebActivityManager();

    private TaskWebActivityManager() {
    }

    public static TaskWebActivityManager getInstance(){
        return instance;
    }

    // init task webview
    public void initWebView(final Activity activity, WebView webView, boolean isdefault, TextView titleView){
        // A null view is ignored, so callers can pass a view that failed to inflate without a
        // check.
        if(webView == null){
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        // Config web  View
        this.configureWebSettings(activity, webView, isdefault);
        // set WebViewClient
        this.setupWebViewClient(webView);
        // set ChromeClient
       this.setupWebChromeClient(activity, webView, titleView);
    }

    /**
     * Config the WebView settings.
     */
    private void configureWebSettings(final Activity activity, WebView mWebView, boolean isdefault) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // App cache and DOM storage are turned off, so pages cannot keep state in localStorage
        // between loads.
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        if(isdefault){
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            // LOAD_CACHE_ONLY never goes to the network. A page that is not already cached fails
            // to load.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // set user agent
        if(!isdefault){
            // The user agent is replaced entirely, not extended. On a tablet it becomes
            // "uadevice_pad", and on a phone "uadevice_phone".
            String uaString = "ua";
            uaString += (DeviceUtil.isPad(activity) ? "device_pad" : "device_phone");
            webSettings.setUserAgentString(uaString);
        }
    }

    /**
     * Set the WebViewClient.
     */
    private void setupWebViewClient(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(DLog.isDebug()){
                    DLog.d("TaskWebActivityManager onPageStarted:" + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bridge script is injected again after every finished page, because each new
                // document loses the script from the previous one.
                JSBridge.injectJs(view);

                if(DLog.isDebug()){
                    DLog.d("task web onPageFinished:"+url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                if(view != null){
                    if(DLog.isDebug()){
                        DLog.d("task web shouldOverrideUrlLoading:" + url);
                    }
                    // Every link is loaded in this same view and true is returned, so no url is
                    // handed to an outside browser.
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    /**
     * Set the WebChromeClient.
     */
    private void setupWebChromeClient(final Activity activity, WebView mWebView, final TextView titleView) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    try {
                        if(DLog.isDebug()){
                            DLog.d("task web onJsPrompt:"+url);
                        }
                        // The prompt message carries the bridge call, and JSBridge's return value
                        // becomes the string that prompt() returns in the page.
                        result.confirm(JSBridge.callJsPrompt(activity, view, message));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Returning true in both paths means the system prompt dialog is never
                        // shown. On failure the page's prompt() receives null.
                        result.cancel();
                    }
                    return true;

                }
                @Override

                public void onReceivedTitle(WebView view, String title) {
                    if(DLog.isDebug()){
                        DLog.d("task web onReceivedTitle");
                    }
                    // Titles longer than 13 characters are cut. For example, a 20-character title
                    // becomes its first 13 characters plus "...", which is 16 characters. The
                    // shortened title is also what is passed to super.
                    int length = 13;
                    if(titleView != null){
                        if (!TextUtils.isEmpty(title) && (title.length() > length)) {
                            title = title.substring(0, length) + "...";
                        }
                        titleView.setText(title);
                    }
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if(DLog.isDebug()){
                        DLog.d("task web onProgressChanged: progress:" + newProgress + " url:" + view.getUrl());
                    }
                    // Only logs the progress; the parent class handles the event.
                    super.onProgressChanged(view, newProgress);
                }
            });

    }
}
