/*
 * Full-screen activity hosting one WebView that shows either the task list or one task's detail
 * template, chosen by the intent extras "taskListKey", "taskDetailKey" and "locationTypeKey". Each
 * onResume first renders the list, then renders a detail page over it when one applies, and runs
 * the install check. The isBack, showRule and showDetail flags record which page is up, so the
 * back key can close the rule module, return to the list or finish with a close statistic.
 * onDestroy records the list close, clears the WebView and sets the destroy flag read by
 * showTaskList.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskCheck;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.presenter.TaskWebActivityImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

/* 任务web列表页面   */
public class WebActivity extends Activity implements IWebActivity{
    /**
     * Cleared in onCreate and set once a detail page is shown; on a later resume of a detail
     * intent it makes showDetailPage leave instead of showing the detail again.
     */
    public boolean isBack = true;//返回标识
    /**
     * Only cleared in this class; while true, back closes the rule module in the page instead of
     * leaving it.
     */
    public boolean showRule = false;//显示规则标识

    private boolean showDetail = false;//显示详情标识
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBack = false;//默认false
        TaskManager.getInstance().stableScreen(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initContentView();
    }
    @Override
    public void initContentView(){
        FrameLayout contentLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //webView容器
        RelativeLayout webLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams webPara = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //实例化Webview
        if(webView == null) {
            if (DLog.isDebug())
                DLog.d("task web new web");
            webView = new WebView(this);
        }
        webView.setLayoutParams(webPara);
        //注册JS
        TaskWebActivityImpl.getInstance().registerJsModule();
        //初始化WebView
        TaskWebActivityImpl.getInstance().initWebView(this, webView, true, null);
        webLayout.addView(webView);

        // The ad label is added after the WebView layout, so it draws on top of it.
        contentLayout.addView(webLayout, webPara);
        //添加广告标识
        contentLayout.addView(TaskManager.getInstance().getAdLabel(this, 0));
        addContentView(contentLayout, params);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DLog.isDebug())
            DLog.d("task web onResume");

        // Cleared on every resume; onRestart runs before this and has already turned a pending
        // share task into the restart flag.
        ITaskManger.getInstance().setExecuteShareTask(false);
        //展示任务列表
        showTaskList();
        //展示任务详情
        showDetailPage(null, null);
        //执行任务验证
        TaskCheck.getInstance().checkHasInstallTask();
    }

    @Override
    protected void onPause() {
        if (DLog.isDebug())
            DLog.d("task web onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (ITaskManger.getInstance().isExecuteShareTask()) {
            ITaskManger.getInstance().setExecuteShareTask(false);
            ITaskManger.getInstance().setExecuteShareRestart(true);
        }

        if (DLog.isDebug())
            DLog.d("task web onRestart");
    }

    @Override
    public void showTaskList() {
        showRule = false;
        showDetail = false;
        // The list is rendered only for intents carrying taskListKey; otherwise the two page flags
        // are just reset.
        if(getIntent().getBooleanExtra("taskListKey", false)){
            // The experience-time check runs only while the destroy flag, set in onDestroy, is
            // clear.
            if(!TaskActuatorManager.getInstance().isDestroy()) {
                TaskActuatorManager.getInstance().setDestroy(false);
                TaskCheck.getInstance().checkTaskExperienceTime(true);
            }
            TaskShowMsg.getInstance().showRewardsMsg(this);
            TaskPresenterImpl.getInstance().showTask(webView, null, false);
        }
    }

    @Override
    public void showDetailPage(TaskBean taskBean, TaskBranchBean taskBranchBean) {
        if(webView == null)
            return;

        // Each call with a WebView clears a recorded copy location and its enter type.
        if(!TextUtils.isEmpty(ITaskManger.getInstance().getCopyLocationType())){
            ITaskManger.getInstance().setCopyEnterType(null);
            ITaskManger.getInstance().setCopyLocationType(null);
        }

        // With no task passed in, a detail intent loads the actuator saved under its location
        // type, as TaskPopWindow saves one when it is created.
        if(taskBean == null && getIntent().getBooleanExtra("taskDetailKey", false)){
            String locationType = getIntent().getStringExtra("locationTypeKey");
            boolean comeBack = detailPageComeBack(locationType);
            //是则返回
            if(comeBack)
                return ;
            TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
            if(taskActuator != null){
                taskBean = taskActuator.getTask();
                taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
            }
        }

        // Marks the detail page as showing both here and in TaskActuatorManager, which keeps a
        // pop-window dismiss from reporting a close.
        if(taskBranchBean != null){
            isBack = true;
            //详情复制页面
            TaskStatistics.getInstance().detailCopyPage(taskBean);
            String templet = taskBranchBean.getDetailTemplet();
            showDetail = true;
            TaskActuatorManager.getInstance().setShowDetailIng(true);
            TaskPresenterImpl.getInstance().showTask(webView, templet, true);
        }
    }

    /**
     * Returns true after leaving the detail page: a "list" location goes back to the list, and any
     * other location reports a close and finishes. For example, the first resume of a detail
     * intent sees isBack false and shows the detail; the next resume sees true and leaves.
     */
    private boolean detailPageComeBack(String locationType) {
        if(isBack){
            if("list".equals(locationType)){
                showTaskList();
            }else{
                ITaskManger.getInstance().statisticsIntersPopClose(locationType);
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(DLog.isDebug())
            DLog.d("onBackPressed: showRule:" + showRule + " showDetail:" + showDetail);
        // Without a WebView no page can be handled, so back reports a close and finishes.
        if(webView == null){
            String locationType = getIntent().getStringExtra("locationTypeKey");

            ITaskManger.getInstance().statisticsIntersPopClose(locationType);

            finish();
            return;
        }
        if(showRule){ //显示隐藏规则
            TaskPresenterImpl.getInstance().preloadTask(false);
            // Asks the page script to close its rule module, then shows the list again.
            String jscode = "javascript:closeModule()";
            webView.loadUrl(jscode);
            showRule = false;

            showTaskList();
        }else if(showDetail){ //显示任务详情
            showDetail = false;
            // 有taskListKey才是展示任务列表
            if(getIntent().getBooleanExtra("taskListKey", false)) {
                showTaskList();
            }else{
                String locationType = getIntent().getStringExtra("locationTypeKey");

                ITaskManger.getInstance().statisticsIntersPopClose(locationType);

                finish();
            }
        }else{
            String locationType = getIntent().getStringExtra("locationTypeKey");

            ITaskManger.getInstance().statisticsIntersPopClose(locationType);

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DLog.isDebug())
            DLog.d("web onDestroy");

        if(DLog.isDebug())
            DLog.d("Task_WebActivity onDestroy，markTaskListExecute:" + TaskActuatorManager.getInstance().isExecuteTaskList());

        TaskPresenterImpl.getInstance().preloadTask(false);

        String locationType = getIntent().getStringExtra("locationTypeKey");
        boolean taskListKey = getIntent().getBooleanExtra("taskListKey", false);
        //统计任务列表的关闭

        if(!TaskActuatorManager.getInstance().isExecuteTaskList() && taskListKey){

            TaskStatistics.getInstance().taskListClose();
        }

        // For the "list" location the intent extras are rewritten to request the list instead of
        // the detail.
        if("list".equals(locationType)){
            getIntent().putExtra("taskDetailKey", false);
            getIntent().putExtra("taskListKey", true);
        }

        TaskTools.clearWebView(webView);
        webView = null;
        // Read by showTaskList, whose experience-time check is skipped while this is set.
        TaskActuatorManager.getInstance().setDestroy(true);
    }


}
