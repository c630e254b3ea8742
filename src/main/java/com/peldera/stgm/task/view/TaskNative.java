/*
 * Shows a task as an inline view that the host adds to its own layout. It is either a promotional
 * photo with an ad label, or a template WebView. showTask saves the actuator under "sdk_native",
 * raises the shared showNativeIng flag, renders the "native" template if present, records the show
 * and fires onShow. On detach it lowers the flag, settles the close statistic against the executed
 * mark kept in TaskActuatorManager, clears that mark and fires onClose.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.manager.TaskStatisticsManager;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;

/**
 * 原生形式的任务：sdkNativeStyle 为 photo 时是推广图（点击执行任务），否则是模板页面 native；
 * 展示中置 showNativeIng，移除时统计关闭（执行了任务时不统计）
 */
public class TaskNative extends FrameLayout implements TaskView {
    private final TaskActuator actuator;
    private final TaskViewListener listener;
    /**
     * Null in photo mode. showTask then only records the show.
     */
    private WebView webView;

    public TaskNative(final Activity activity, TaskBean taskBean, final TaskActuator actuator, TaskViewListener listener) {
        super(activity);
        this.actuator = actuator;
        this.listener = listener;
        if ("photo".equals(taskBean.getTaskContent().getSdkNativeStyle())) {
            // Unlike the interstitial, the photo does not depend on screen orientation:
            // sdkNativePromoteImg is always used.
            addView(TaskInterstitial.photoView(activity, actuator, taskBean.getTaskContent().getSdkNativePromoteImg()));
            addView(TaskManager.getInstance().getAdLabel(activity, 0));
        } else {
            webView = TaskBanner.addTemplateView(activity, this);
        }
    }

    @Override
    public void showTask() {
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_native", actuator);
        // Raised on each showTask call and lowered on each detach.
        ITaskManger.getInstance().setShowNativeIng(true);
        if (webView != null) {
            TaskPresenterImpl.getInstance().showTask(webView, "native", false);
        }
        TaskStatistics.getInstance().singleTaskShow(actuator.getTask(), "Native");
        if (listener != null) {
            listener.onShow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ITaskManger.getInstance().setShowNativeIng(false);
        // The executed mark must be read before the reset on the next line. Swapping the two lines
        // would count every detach as a close.
        if (!TaskActuatorManager.getInstance().isExecuteNativeSingleTask()) {
            TaskStatisticsManager.getInstance().countViewClose();
        }
        TaskActuatorManager.getInstance().setExecuteNativeSingleTask(false);
        if (listener != null) {
            listener.onClose();
        }
    }
}
