/*
 * Shows a task as a full-screen dialog: either a photo chosen by screen orientation, or a template
 * WebView, plus a top-right close button. The constructor picks the mode. showTask saves the
 * actuator under "sdk_inter", raises the shared interstitial flag, renders the template if there
 * is one, shows the dialog and records the show. Every dismissal runs one listener, whatever
 * caused it. That listener lowers the shared pop-up flags, calls preloadTask, reports the close
 * and notifies the listener. recycle empties the container afterwards.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peldera.stgm.R;
import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;

/**
 * 插屏形式的任务：sdkInterStyle 为 photo 时是按屏幕方向的图片（点击执行任务），否则是模板页面
 * interstitial（分支要显示规则时）或 interstitialDesc；关闭按钮和广告标识。关闭时清除弹窗标记、统计关闭并通知 listener
 */
public class TaskInterstitial extends Dialog implements TaskView {
    private final TaskActuator actuator;
    private final TaskViewListener listener;
    private final FrameLayout container;
    /**
     * Null in photo mode. showTask then skips rendering and only shows the dialog.
     */
    private WebView webView;
    /**
     * Set only in template mode, and chosen once at construction.
     */
    private String templateName;

    public TaskInterstitial(Activity activity, int themeResId, TaskBean taskBean, TaskActuator actuator, final TaskViewListener listener) {
        super(activity, themeResId);
        this.actuator = actuator;
        this.listener = listener;
        container = new FrameLayout(getContext());
        TaskContentBean content = taskBean.getTaskContent();
        if ("photo".equals(content.getSdkInterStyle())) {
            // The orientation is read only here, at construction time.
            String img = TaskTools.isPortrait(activity) ? content.getSdkIntersPortraitImg() : content.getSdkIntersLandscapeImg();
            container.addView(photoView(activity, actuator, img));
            // Label argument 1 is used only by this photo mode. The banner and native views pass
            // 0.
            container.addView(TaskManager.getInstance().getAdLabel(activity, 1));
        } else {
            webView = TaskBanner.addTemplateView(activity, container);
            TaskBranchBean branch = TaskTools.getCurrentTaskBranch(taskBean);
            // The current branch decides the template. A branch with showRule uses "interstitial".
            // A branch without it uses "interstitialDesc", and so does the case with no current
            // branch.
            templateName = branch != null && branch.isShowRule() ? "interstitial" : "interstitialDesc";
        }
        // The close button is added last, so it is drawn above both the photo and the WebView and
        // gets touches first.
        ImageView close = new ImageView(getContext());
        close.setImageResource(R.mipmap.peldera_task_white_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A 32 dp square pinned to the top corner. END follows the layout direction, so it moves
        // to the left in right-to-left layouts.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtil.dip2px(activity, 32), DeviceUtil.dip2px(activity, 32), Gravity.END | Gravity.TOP);
        container.addView(close, params);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A Dialog runs this on every dismissal, including cancel and the close button's dismiss()
        // call. The cleanup below therefore runs once per shown dialog.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (DLog.isDebug()) {
                    DLog.d("task interstitial dismiss");
                }
                // Lowers both shared flags. showTask raises the interstitial flag, and the pop-up
                // flag is reset here as well.
                ITaskManger.getInstance().setShowIntersPop(false);
                ITaskManger.getInstance().setShowInterstitial(false);
                TaskPresenterImpl.getInstance().preloadTask(false);
                // The statistic tag "sdk_inter" matches the key the actuator was saved under.
                ITaskManger.getInstance().statisticsIntersPopClose("sdk_inter");
                TaskManager.getInstance().clearShowDialog();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * 任务图片（缓存的或下载的），点击执行任务
     */
    static ImageView photoView(final Activity activity, final TaskActuator actuator, String img) {
        // Also used by TaskNative for its photo mode.
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The configured image value goes through TaskTools.linkImgUrl before the shared image
        // loader fills the view.
        TaskDownloadImpl.getInstance().getImgLoader().loadImg(TaskTools.linkImgUrl(img), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking passes the hosting activity and the same actuator to the presenter,
                // together with the true flag.
                TaskPresenterImpl.getInstance().executeTask(activity, actuator, true);
            }
        });
        return image;
    }

    @Override
    public void showTask() {
        // The actuator is saved and the flag raised before show(), so the dismiss listener always
        // finds a flag to lower.
        TaskActuatorImpl.getInstance().saveTaskActuator("sdk_inter", actuator);
        ITaskManger.getInstance().setShowInterstitial(true);
        if (webView != null) {
            TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        }
        // The dialog becomes visible after the template has been handed to the presenter, and
        // before the show statistic and onShow.
        show();
        TaskStatistics.getInstance().singleTaskShow(actuator.getTask(), "Interstitial");
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * 释放 WebView 和视图；关闭回调所用的都不在此清除
     */
    public void recycle() {
        // Does not dismiss the dialog. Only the WebView and the child views are released.
        TaskTools.clearWebView(webView);
        webView = null;
        container.removeAllViews();
    }
}
