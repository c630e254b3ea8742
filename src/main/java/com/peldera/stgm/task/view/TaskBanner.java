/*
 * Builds a banner-sized task view: a transparent template WebView with an ad label on top, driven
 * through the task presenter singletons. The constructor lays out the views and sets the banner
 * size. showTask registers the actuator under "sdk_banner", renders the "banner" template, records
 * a show statistic and fires onShow. Each detach from the window fires onClose.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.presenter.TaskWebActivityImpl;
import com.peldera.stgm.utils.DeviceUtil;

/**
 * Banner 形式的任务：模板页面 banner（数据来自 offer.getShowBannerTaskData，点击 offer.startExcuteTask）加广告标识。
 * factor 为 2 时是标准 banner 宽 320dp，否则占满宽度；高 50dp
 */
public class TaskBanner extends FrameLayout implements TaskView {
    private final TaskActuator actuator;
    private final TaskViewListener listener;
    private final WebView webView;

    public TaskBanner(Activity activity, TaskActuator actuator, int factor, TaskViewListener listener) {
        super(activity);
        this.actuator = actuator;
        this.listener = listener;
        webView = addTemplateView(activity, this);
        // Example: at density 2, factor 2 gives (int)(320 * 2 + 0.5) = 640 px wide and 100 px
        // high. Any other factor fills the parent width.
        setLayoutParams(new ViewGroup.LayoutParams(factor == 2 ? DeviceUtil.dip2px(activity, 320) : ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceUtil.dip2px(activity, 50)));
    }

    /**
     * 在 parent 里放一个任务模板用的透明 WebView 和广告标识
     */
    static WebView addTemplateView(Activity activity, FrameLayout parent) {
        // Shared by TaskBanner, TaskNative and the template mode of TaskInterstitial, so a change
        // here affects all three.
        WebView webView = new WebView(activity);
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Added first so it sits below the label: a FrameLayout draws later children on top.
        parent.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The 0 argument is also what TaskNative passes. TaskInterstitial's photo mode passes 1.
        parent.addView(TaskManager.getInstance().getAdLabel(activity, 0));
        return webView;
    }

    @Override
    public void showTask() {
        // Saved before rendering. "sdk_banner" is this view's slot key, separate from the
        // "sdk_inter" and "sdk_native" keys used by the other views.
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_banner", actuator);
        // The false flag is passed through unchanged to the presenter.
        TaskPresenterImpl.getInstance().showTask(webView, "banner", false);
        TaskStatistics.getInstance().singleTaskShow(actuator.getTask(), "Banner");
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The super call comes first, so the view is already off the window when the listener
        // hears onClose.
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onClose();
        }
    }
}
