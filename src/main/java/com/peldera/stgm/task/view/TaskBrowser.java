/*
 * Runs an in-app browser activity for web tasks, built entirely through the TaskBrowserImpl
 * singleton. Content view, action bar and WebView are created in that order, and each result feeds
 * the next call. The back key walks the page history before closing the activity. On destroy the
 * WebView is cleared and dropped.
 */
package com.peldera.stgm.task.view;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peldera.stgm.task.presenter.TaskBrowserImpl;
import com.peldera.stgm.task.util.TaskTools;

/**
 * 应用内浏览器（网页类任务）：打开 webUrlKey 的网址，动作栏有返回、刷新、复制链接、用浏览器打开
 */
public class TaskBrowser extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskBrowserImpl browser = TaskBrowserImpl.getInstance();
        RelativeLayout root = browser.initContentView(this, null);
        ActionBar actionBar = browser.showActionBar(this, getWindow().getDecorView(), null);
        webView = browser.initWebView(this, null, actionBar);
        // The URL comes from the "webUrlKey" intent extra. It is null if the starter did not set
        // it.
        browser.showContentView(this, root, webView, getIntent().getStringExtra("webUrlKey"));
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Going back through history first means the activity closes only when the first page is
        // showing.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // After this, getWebView returns null.
        TaskTools.clearWebView(webView);
        webView = null;
        super.onDestroy();
    }
}
