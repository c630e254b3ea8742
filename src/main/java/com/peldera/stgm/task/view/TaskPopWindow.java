/*
 * Shows a task in a dialog: a WebView inside a fixed-size, centered frame with a close image and
 * an ad label. The constructor saves the actuator under the current pop-window location type. Only
 * when the task has a current branch does it also pick the template, build the views and install
 * the dismiss listener. showTask renders the template, shows the dialog and records a show
 * statistic. Dismissal resets shared manager flags, may report a close and drops the actuator;
 * recycle then releases the views.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldera.stgm.R;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.presenter.TaskWebActivityImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;

/* 类说明：任务弹窗   */
public class TaskPopWindow extends Dialog implements View.OnClickListener, TaskView {
    private static final String TAG = "TaskPopWindow";

    /**
     * Template passed to the presenter in showTask; chosen in the constructor and cleared by
     * recycle.
     */
    private String templateName;

    private WebView webView;
    private ImageView ivClose;
    /**
     * Nulled on dismiss, so a close is reported at most once per actuator.
     */
    private TaskActuator taskActuator;
    private RelativeLayout container;

    public TaskPopWindow(Activity activity, int themeResId, TaskBean taskBean, TaskActuator taskActuator) {
        super(activity, themeResId);

        this.taskActuator = taskActuator;
        // Saved even when no branch exists, so a lookup by location type, such as the one in
        // WebActivity.showDetailPage, can find it.
        saveActuator(taskActuator);
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
        // Without a current branch no views are built and no dismiss listener is set.
        if(taskBranchBean != null) {
            matchTemplateName(taskBranchBean);
            calculateViewSize(activity, taskBranchBean.isShowRule());
            setOnDismissListener(getOnDismissListener());
        }
    }

    /**
     * Size is chosen in dp and converted to pixels: with the rule it is 452x254, swapped to
     * 254x452 in portrait; without the rule it is 320x250 in either orientation.
     */
    private void calculateViewSize(Activity activity, boolean isShowRule) {
        int pWidth = 452;
        int pHeight = 254;
        if(isShowRule){
            if(TaskTools.isPortrait(activity)){
                pWidth = 254;
                pHeight = 452;
            }
        }else{
            pWidth = 320;
            pHeight = 250;
        }
        initView(activity, DeviceUtil.dip2px(activity, pWidth), DeviceUtil.dip2px(activity, pHeight), isShowRule);
    }

    /**
     * Builds the container, then a frame of the given pixel size holding the WebView, close image
     * and ad label, and sets it as the dialog content; an existing container, WebView or close
     * image is reused.
     */
    private void initView(Activity activity, int pWidth, int pHeight, boolean isShowRule){

        if(container == null){
            container = new RelativeLayout(getContext());
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(params);

        FrameLayout frameLayout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams rlPara = new RelativeLayout.LayoutParams(pWidth, pHeight);
        frameLayout.setLayoutParams(rlPara);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        // The rule is added to the params object already set on the frame, so the frame is still
        // centered at layout.
        rlPara.addRule(RelativeLayout.CENTER_IN_PARENT);

        if(webView == null)
            webView = new WebView(getContext());
        TaskWebActivityImpl.getInstance().initWebView(activity, webView, false, null);
        TaskWebActivityImpl.getInstance().registerJsModule();
        RelativeLayout.LayoutParams webLayoutPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webLayoutPrams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOnTouchListener(getOnTouchListener());
        frameLayout.addView(webView);

        if(ivClose == null)
            ivClose = new ImageView(getContext());

        final FrameLayout.LayoutParams rlPara2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        ivClose.setOnClickListener(this);

        rlPara2.gravity = Gravity.END;

        int marginIndent = DeviceUtil.dip2px(getContext(), 8);
        rlPara2.setMargins(0, marginIndent, marginIndent, 0);

        ivClose.setLayoutParams(rlPara2);
        // White close icon only for the portrait rule layout, black otherwise.
        if(isShowRule && TaskTools.isPortrait(getContext())){
            ivClose.setImageResource(R.mipmap.peldera_task_white_close);
        }else{
            ivClose.setImageResource(R.mipmap.peldera_task_blackclose);
        }
        frameLayout.addView(ivClose);

       // 添加广告标识
        int orientation = 0;
        // The label gets orientation 1 only when both sizes are explicit; WebActivity passes 0 for
        // its full-screen label.
        if(pWidth != RelativeLayout.LayoutParams.MATCH_PARENT && pHeight != RelativeLayout.LayoutParams.MATCH_PARENT){
            orientation = 1 ;
        }
        frameLayout.addView(TaskManager.getInstance().getAdLabel(getContext(),orientation));
        container.addView(frameLayout);
        this.setContentView(container);

    }

    /* 套用数据模板名称   */
    private void matchTemplateName(TaskBranchBean bean){
        // A null bean falls through to "interstitialDesc", like a branch without the rule.
        if(bean != null && bean.isShowRule()){
            templateName = "interstitial";
        }else{
            templateName = "interstitialDesc";
        }
    }

    @Override
    public void onClick(View v) {
        if(v == null)
            return;
        // Only the close image dismisses here; the dismiss listener does the cleanup.
        if(v == ivClose) {
            dismiss();
        }
    }

    /* 展示数据 */
    @Override
    public void showTask() {
        TaskPresenterImpl.getInstance().showTask(webView, templateName, false);
        this.show();

        // The show statistic is tagged "PopWindow" and skipped once the actuator is gone.
        if(taskActuator != null){
            TaskBean taskBean = taskActuator.getTask();
            TaskStatistics.getInstance().singleTaskShow(taskBean, "PopWindow");
        }
    }
    /* 保存任务执行器 */
    private void saveActuator(TaskActuator taskActuator) {

        TaskActuatorImpl.getInstance().saveTaskActuator(ITaskManger.getInstance().getShowPopWindowLocationType(), taskActuator);
    }

    /* dismiss 置空非必要元素  */
    private DialogInterface.OnDismissListener getOnDismissListener(){
        // Runs on every dismiss, including a back-key cancel: it clears the pop-window and
        // banner-rule flags, stops preloading and finally clears the shown dialog in TaskManager.
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(DLog.isDebug())
                    DLog.d(TAG + " pop window dismiss");

                ITaskManger.getInstance().setShowIntersPop(false);
                TaskActuatorManager.getInstance().setShowBannerRule(false);
                TaskPresenterImpl.getInstance().preloadTask(false);
                if(taskActuator != null) {
                    TaskBean taskBean = taskActuator.getTask();
                    // No close is reported while a single task is executing, nor while the detail
                    // page is up, which WebActivity.showDetailPage flags.
                    if (!TaskActuatorManager.getInstance().isExecuteSingleTask()) {
                        String locationType = ITaskManger.getInstance().getShowPopWindowLocationType();
                        // A banner pop-up reports its close as "popwindow", clears the task's
                        // banner pop flag and stores its actuator again under "sdk_banner".
                        if ("sdk_banner".equals(ITaskManger.getInstance().getShowPopWindowLocationType())) {
                            locationType = "popwindow";
                            taskBean.setBannerPopWindow(false);
                            TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, "sdk_banner");
                        }

                        if(!TaskActuatorManager.getInstance().isShowDetailIng()) {
                            TaskStatistics.getInstance().close(taskBean, locationType);
                        }
                    }

                    taskActuator = null;
                }
                TaskManager.getInstance().clearShowDialog();
            }
        };
    }
    /* 阻止WebView 下滚动   */
    private View.OnTouchListener getOnTouchListener(){
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // True only for ACTION_MOVE, so drags are swallowed and the page does not scroll,
                // while taps still reach the WebView.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        };
    }

    /**
     * Empties the container, clears the WebView through TaskTools and nulls the held references;
     * views are built only in the constructor, so showing a page again takes a new TaskPopWindow.
     */
    public void recycle(){
        if(DLog.isDebug())
            DLog.d("task recycle popWidow resource");
        if(container != null){
            container.removeAllViews();
            container = null;
        }
        if(webView != null) {
            TaskTools.clearWebView(webView);
            webView = null;
        }
        if(!TextUtils.isEmpty(templateName))
            templateName = null;

        if(ivClose != null){
            ivClose = null;
        }
        if(taskActuator != null){
            taskActuator = null;
        }
    }
}
