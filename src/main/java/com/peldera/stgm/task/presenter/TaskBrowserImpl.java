/*
 * Builds the in-app browser screen for a TaskBrowser activity. It sets up a custom action bar with
 * back and "more" buttons, opens a popup menu to refresh, copy the link or open the link
 * externally, and creates the root layout and WebView that display the page. The expected order
 * is: showActionBar first, so the custom view exists; then initContentView and initWebView, which
 * read the title view from that custom view; then showContentView, which loads the URL and
 * attaches the views. The page URL is read from the launching intent's "webUrlKey" extra. A single
 * eagerly built instance is shared through getInstance.
 */
package com.peldera.stgm.task.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.task.manager.TaskLanguageManager;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskBrowser;
import com.peldera.stgm.task.view.TaskShowMsg;
import com.peldera.stgm.utils.DLog;

public class TaskBrowserImpl {

    private static final TaskBrowserImpl instance = new TaskBrowserImpl();

    private TaskBrowserImpl() {

    }

    public static TaskBrowserImpl getInstance() {
        return instance;
    }

    /**
     * Returns null when browser is null. A non-null actionBar argument is returned untouched, so
     * setup and listener binding happen only on the first call, when null is passed and the
     * activity's own action bar is fetched.
     */
    public ActionBar showActionBar(final TaskBrowser browser, final View anchor, ActionBar actionBar) {
        do {
            if (browser == null) {
                actionBar = null;
                break;
            }
            if (actionBar == null) {
                actionBar = browser.getActionBar();
                do {
                    if (actionBar == null) {
                        break;
                    }
                    setupActionBar(browser, actionBar);
                    bindActionBarListeners(browser, anchor, actionBar);
                } while (false);
            }
        } while (false);
        return actionBar;
    }

    /**
     * TaskBrowser is passed here as an Activity. The custom view fills the bar and is centred.
     */
    private void setupActionBar(Activity activity, ActionBar actionBar) {
        actionBar.setIcon(R.mipmap.peldera_task_white_back);
        final ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the method returns before setting a custom view or showing
        // the bar. bindActionBarListeners then finds no custom view and binds nothing.
        if (inflater == null) {
            return;
        }
        final View actionBarView = inflater.inflate(R.layout.peldera_task_actionbar_view, null);
        actionBar.setCustomView(actionBarView, p);
        final View view = actionBar.getCustomView();
        // DISPLAY_SHOW_CUSTOM is set as the only option, which replaces all other display flags,
        // so only the inflated custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        view.findViewById(R.id.peldera_task_actionbar_more);
        view.findViewById(R.id.peldera_task_actionbar_title);
        //show actionbar
        actionBar.show();
    }

    /**
     * One listener serves both buttons and tells them apart by view identity. This method assumes
     * the custom layout contains both the back and the more ids, because both views are
     * dereferenced without null checks.
     */
    private void bindActionBarListeners(final TaskBrowser browser, final View anchor, final ActionBar actionBar) {
        do {
            final View actionBarView = actionBar.getCustomView();
            if (actionBarView == null) {
                break;
            }
            final ImageView backView = (ImageView) actionBarView.findViewById(R.id.peldera_task_actionbar_back);
            final ImageView moreView = (ImageView) actionBarView.findViewById(R.id.peldera_task_actionbar_more);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    do {
                        if (clickView == backView) {
                            if (browser == null) {
                                break;
                            }
                            // Back navigates within the WebView's history first and closes the
                            // activity only when there is no history left.
                            goBackOrFinish(browser, browser.getWebView());
                            break;
                        }
                        if (clickView == moreView) {
                            do {
                                showMoreMenu(browser, anchor, actionBar);
                            } while (false);
                            break;
                        }
                    } while (false);
                }
            };
            backView.setOnClickListener(onClickListener);
            moreView.setOnClickListener(onClickListener);
        } while (false);
    }

    /**
     * If webView is null, nothing happens; the activity is not finished either.
     */
    private void goBackOrFinish(Activity activity, WebView webView) {
        do {
            if (webView == null) {
                break;
            }
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (activity != null) {
                activity.finish();
            }
        } while (false);
    }

    private void showMoreMenu(final TaskBrowser browser, View anchor, ActionBar actionBar) {
        // yOff is the status bar height plus the action bar height, measured from the top. This
        // places the popup just below the action bar.
        final int yOff = TaskTools.getStateHeight(browser) + actionBar.getHeight();
        final int xOff = TaskTools.dpToPx(browser);
        final View rootView = browser.getLayoutInflater().inflate(R.layout.peldera_task_actionbar_more_view, null);
        PopupWindow popupWindow = createMoreMenu(browser, rootView);
        bindMoreMenuItems(browser, rootView, popupWindow);
        do {
            if (popupWindow == null) {
                break;
            }
            // Gravity.END | TOP anchors the offsets to the top-right corner of the window. The
            // anchor view is used only for its window.
            popupWindow.showAtLocation(anchor, Gravity.END | Gravity.TOP, xOff, yOff);
        } while (false);
    }

    private PopupWindow createMoreMenu(Activity activity, View rootView) {
        // The final true makes the popup focusable. Together with setOutsideTouchable, this lets a
        // tap outside the popup or the back key close it.
        PopupWindow popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // The BitmapDrawable built from a null bitmap gives the window a background that draws
        // nothing. On older Android releases, PopupWindow needs a background to dismiss on outside
        // touches.
        Drawable drawable = new BitmapDrawable(activity.getResources(), (Bitmap) null);
        popupWindow.setBackgroundDrawable(drawable);
        return popupWindow;
    }

    /**
     * All four menu items share one listener. Only three of them get localized text from
     * TaskLanguageManager; the clean-data item keeps the text from its layout.
     */
    private void bindMoreMenuItems(final TaskBrowser browser, final View rootView, final PopupWindow popupWindow) {
        do {
            if (rootView == null) {
                break;
            }
            final TextView refreshView = (TextView) rootView.findViewById(R.id.peldera_task_refresh);
            final TextView copyLinkView = (TextView) rootView.findViewById(R.id.peldera_task_copy);
            final TextView cleanDataView = (TextView) rootView.findViewById(R.id.peldera_task_default_clean);
            final TextView openByBrowserView = (TextView) rootView.findViewById(R.id.peldera_task_default_browser);
            refreshView.setText(TaskLanguageManager.getInstance().matchRefreshLangMsg());
            copyLinkView.setText(TaskLanguageManager.getInstance().matchCopyLinkLangMsg());
            openByBrowserView.setText(TaskLanguageManager.getInstance().matchOpenByBrowserLangMsg());
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    DLog.d("task browser click more menu");
                    do {
                        if (popupWindow == null) {
                            break;
                        }
                        // The popup is dismissed before the action runs, so every item click
                        // closes the menu, including one that handleMoreMenuClick does not act on.
                        popupWindow.dismiss();
                    } while (false);
                    handleMoreMenuClick(browser, clickView);
                }
            };
            refreshView.setOnClickListener(onClickListener);
            copyLinkView.setOnClickListener(onClickListener);
            cleanDataView.setOnClickListener(onClickListener);
            openByBrowserView.setOnClickListener(onClickListener);
        } while (false);
    }

    /**
     * Dispatches on the view id. An id other than refresh, copy or browser falls through with no
     * action.
     */
    private void handleMoreMenuClick(TaskBrowser browser, View clickView) {
        do {
            if (clickView == null || browser == null) {
                break;
            }
            if (clickView.getId() == R.id.peldera_task_refresh) {
                DLog.d("task browser click more menu refresh");
                refreshWebView(browser);
            } else if (clickView.getId() == R.id.peldera_task_copy) {
                copyLink(browser);
            } else if (clickView.getId() == R.id.peldera_task_default_browser) {
                openByBrowser(browser);
            }
        } while (false);
    }

    /**
     * Reloads the current page of the activity's WebView, if the activity has one.
     */
    private void refreshWebView(TaskBrowser browser) {
        do {
            WebView webView = browser.getWebView();
            if (webView == null) {
                break;
            }
            webView.reload();
        } while (false);
    }

    private void copyLink(TaskBrowser browser) {
        do {
            final Intent intent = browser.getIntent();
            if (intent == null) {
                break;
            }
            // The link copied is the URL the activity was started with, read from the "webUrlKey"
            // extra, not the page currently shown after in-page navigation.
            String url = intent.getStringExtra("webUrlKey");
            TaskTools.setCopyText(browser, url);
            String lang = TaskLanguageManager.getInstance().matchCopyMsgLang();
            TaskShowMsg.getInstance().showCopySuccessMsg(browser, lang);
        } while (false);
    }

    /**
     * Hands the start URL to whichever external app handles ACTION_VIEW for it.
     */
    private void openByBrowser(TaskBrowser browser) {
        do {
            final Intent intent = browser.getIntent();
            if (intent == null) {
                break;
            }
            String url = intent.getStringExtra("webUrlKey");
            final Intent openByBrowserIntent = new Intent();
            openByBrowserIntent.setAction(Intent.ACTION_VIEW);
            // Uri.parse throws NullPointerException when the extra is missing, and startActivity
            // throws ActivityNotFoundException when no app can handle the URI. Both are caught
            // here, so the menu action fails silently apart from the stack trace.
            try {
                Uri uri = Uri.parse(url);
                openByBrowserIntent.setData(uri);
                browser.startActivity(openByBrowserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * Reuses the given layout or creates one, and makes its background transparent in both cases.
     */
    public RelativeLayout initContentView(Activity activity, RelativeLayout rootLayout) {
        do {
            if (rootLayout == null) {
                //initRootLayout
                rootLayout = new RelativeLayout(activity);
            }
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
        } while (false);
        return rootLayout;
    }

    /**
     * actionBar must be non-null and carry the custom view installed by showActionBar, because its
     * title TextView is looked up without null checks. The title view is handed to
     * TaskWebActivityImpl together with the WebView, and the JS module is registered on that same
     * instance.
     */
    public WebView initWebView(Activity activity, WebView webView, ActionBar actionBar) {
        do {
            if (webView == null) {
                webView = new WebView(activity);
            }
            final View actionBarView = actionBar.getCustomView();
            TextView titleView = (TextView) actionBarView.findViewById(R.id.peldera_task_actionbar_title);
            TaskWebActivityImpl.getInstance().initWebView(activity, webView, true, titleView);
            TaskWebActivityImpl.getInstance().registerJsModule();
        } while (false);
        // The WebView fills its RelativeLayout parent. The params are applied to both a passed-in
        // WebView and a newly created one.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        return webView;
    }

    public void showContentView(Activity activity, RelativeLayout rootLayout, WebView webView, String webUrl) {
        do {
            if (activity == null || webView == null || rootLayout == null) {
                break;
            }
            // loadUrl is called before the views are attached. The root layout is added on top of
            // the activity's existing content with addContentView rather than replacing it.
            webView.loadUrl(webUrl);
            rootLayout.addView(webView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, params);
        } while (false);
    }
}
