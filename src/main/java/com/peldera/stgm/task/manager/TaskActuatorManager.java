/*
 * Launches a task's target by one of several routes and keeps process-wide flags about what the ad
 * placements have shown. showTaskDetailPage chooses between a rule popup, an in-app task list and
 * a detail page. The choice depends on the branch's showRule and showDetail settings and on the
 * task's location type. The execute methods open the target by package and URI, by the package's
 * launcher component, by an installed external browser, or by the built-in TaskBrowser page. The
 * browser routes record the chosen browser and persist the executed task. markTaskListExecute and
 * the setters record per-placement flags in the singleton, and callers read them back through the
 * getters.
 */
package com.peldera.stgm.task.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskBrowser;
import com.peldera.stgm.task.view.WebActivity;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class TaskActuatorManager {

    /**
     * Eagerly created singleton; its flags are plain fields shared by every caller of getInstance.
     */
    private static final TaskActuatorManager instance = new TaskActuatorManager();
    /**
     * 显示banner前验证安装规则
     */
    private boolean showBannerRule=false;
    /**
     * 任务详情
     */
    private boolean showDetailIng=false;

    /**
     * 流量
     * banner广告位id
     */
    private String showBannerId="";

    /**
     * 流量
     * 插屏广告位展示单条任务
     */
    private boolean executeSingleTask=false;
    /**
     * 流量
     * 任务列表
     */
    private boolean executeTaskList=false;

    /**
     * Set by markTaskListExecute for the sdk_native placement, separately from executeSingleTask.
     */
    private boolean executeNativeSingleTask = false;

    /**
     * Reset to false by openDetailActivity just before it starts a new WebActivity.
     */
    private boolean destroy=false;

    private TaskActuatorManager(){};

    public static TaskActuatorManager getInstance(){
        return instance;
    }

    public boolean isShowBannerRule() {
        return showBannerRule;
    }

    public void setShowBannerRule(boolean show) {
        this.showBannerRule = show;
    }


    public boolean isShowDetailIng() {
        return showDetailIng;
    }

    public void setShowDetailIng(boolean showDetailIng) {
        this.showDetailIng = showDetailIng;
    }

    /**
     * 流量
     * 获取 显示banner广告的广告位id
     */
    public String getShowBannerId() {
        return showBannerId;
    }

    public void setShowBannerId(String showBannerId) {
        this.showBannerId = showBannerId;
    }

    /**
     * 流量
     * 插屏广告位是否执行了单条任务
     */
    public boolean isExecuteSingleTask() {
        return executeSingleTask;
    }

    public void setExecuteSingleTask(boolean executeSingleTask) {
        this.executeSingleTask = executeSingleTask;
    }

    /**
     * 流量
     * 任务列表
     */
    public boolean isExecuteTaskList() {
        return executeTaskList;
    }

    public void setExecuteTaskList(boolean executeTaskList) {
        this.executeTaskList = executeTaskList;
    }

    public boolean isExecuteNativeSingleTask() {
        return executeNativeSingleTask;
    }

    public void setExecuteNativeSingleTask(boolean executeNativeSingleTask) {
        this.executeNativeSingleTask = executeNativeSingleTask;
    }

    public boolean isDestroy() {
        return destroy;
    }

    public void setDestroy(boolean destroy) {
        this.destroy = destroy;
    }




    /**
     *查看任务分支
     */
    public boolean showTaskDetailPage(Activity act, TaskBean task, TaskBranchBean taskBranch, TaskDataImpl model) {
        // Only a null activity is rejected here; taskBranch and task are dereferenced directly.
        if (act == null)
            return false;

        // showRule takes priority over showDetail. A rule branch whose location type is neither
        // list nor sdk_banner returns false without checking showDetail.
        if (taskBranch.isShowRule()) {

            String locationType = task.getShowLocationType();

            if ("list".equals(locationType)) {//任务列表
                return verifyAppAndShowList(act,task,taskBranch,model);
            }
            if ("sdk_banner".equals(locationType)) {
                // A pending banner popup flag is consumed: the call that finds it set clears it
                // and shows nothing, and the next call shows the rule popup.
                if(task.isBannerPopWindow()){
                    task.setBannerPopWindow(false);
                    return false;
                }
                // Records in the shared flag that the banner rule popup was requested, before the
                // popup is shown.
                setShowBannerRule(true);
                //规则蒙版
                TaskContentBean contentBean = task.getTaskContent();
                TaskManager.getInstance().showPopWindow(act,contentBean.getTaskType(),task.getEnterType(),locationType,task);
                return true;
            }

        } else if (taskBranch.isShowDetail()) {

            // Today's task record is saved only when the branch has detail copy to show.
            if(!TextUtils.isEmpty(taskBranch.getDetailCopy())){
                TaskDataImpl.getInstance().updateTodayTask(task);
            }
            openDetailActivity(act,task,taskBranch);

            return true;
        }

        return false;
    }

    //显示任务列表的规则: 目标应用为本App时直接显示任务列表
    private boolean verifyAppAndShowList(Activity act, TaskBean task,TaskBranchBean taskBranch,TaskDataImpl model){

            // Only branches verified by app qualify, and only when the target id equals this app's
            // own package name; any other target returns false.
            if(taskBranch.isVerificationByApp()){
                TaskContentBean contentBean = task.getTaskContent();

                String appPkg = contentBean.getTargetId();

                String pkg = AppStart.mApp.getPackageName();

                if (!TextUtils.isEmpty(appPkg) && appPkg.equals(pkg)) {
                    //本App
                    if (act != null && act instanceof WebActivity) {
                        WebActivity webAct = (WebActivity) act;
                        webAct.showTaskList();
                    }

                    task.setTaskState(TaskState.RUNNING);
                    model.updateTodayTask(task);
                    return true;
                }
            }
        return false;

    }

    private void openDetailActivity(Activity act, TaskBean task, TaskBranchBean taskBranch){

        if(act == null || task==null || taskBranch==null)
            return;

            // The flag and the stored location type are set before either route, so both a reused
            // WebActivity and a newly started one can read them.
            setShowDetailIng(true);
            String locationType = task.getShowLocationType();
            TaskBaseDataImpl model = TaskBaseDataImpl.getInstance();
            model.saveData("detailLocationTypeKey", locationType);
            // An open WebActivity switches to the detail page in place instead of starting a
            // second instance.
            if (act instanceof WebActivity) {
                WebActivity webAct = (WebActivity) act;
                webAct.showDetailPage(task,taskBranch);
                return;
            }

            Intent intent = new Intent(act, WebActivity.class);
            intent.putExtra("taskDetailKey", true);
            setDestroy(false);
            intent.putExtra("locationTypeKey", locationType);

            // A failed start is only printed; the flags set above stay set.
            try{
                act.startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    /**
     * 通过包名和Uri打开应用
     * @param task 任务
     * @param appUri 应用的路径
     * @param openPkg 打开应用包名
     * @param taskType 任务类型
     */
    public Boolean executeAppByPkgUri(Activity act, TaskBean task, Uri appUri, String openPkg, String taskType) {
        if(DLog.isDebug()){
            DLog.d("TaskActuatorManager executeAppByPkgUri taskId:"+task.getId()+" pkg:"+openPkg+" uri:"+appUri+" taskType:"+taskType);
        }
        // ACTION_VIEW restricted to openPkg lets only that app handle the URI, and NEW_TASK opens
        // it in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW,appUri);

        intent.setPackage(openPkg);

        putReferrer(intent,task,taskType);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any launch failure, such as ActivityNotFoundException when openPkg has no matching
        // activity, is returned as false rather than thrown.
        try {
            act.startActivity(intent);
            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * 关注任务设置Referrer到Intent中
     */
    private void putReferrer(Intent intent,TaskBean task,String taskType){
        // Only follow tasks that ask for a referrer get one. API 22 and above use the
        // referrer-name extra, API 17 to 21 use the referrer extra, and older versions get none.
        if("follow".equals(taskType) && task.isSetReferrer()){
             String referrer = task.getReferrer();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            intent.putExtra(Intent.EXTRA_REFERRER_NAME,referrer);
            }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            intent.putExtra(Intent.EXTRA_REFERRER,referrer);
             }
        }
    }


    /**
     * 通过分类，包名，打开app
     * @param task 任务
     * @param appUri 应用的路径
     * @param openPkg 打开应用包名
     * @param taskType 任务类型
     */
    public boolean executeAppByComponentName(Activity act, TaskBean task, Uri appUri, String openPkg, String taskType) {
        if(DLog.isDebug()){
            DLog.d("TaskActuatorManager executeAppByComponentName taskId:"+task.getId()+" pkg:"+openPkg+" uri:"+appUri+" taskType:"+taskType);
        }

        if (act == null) {
            return false;
        }

        //获取应用的className
        String className;

        PackageManager pm = act.getPackageManager();
        if (pm == null) {
            return false;
        }

        PackageInfo info;
        try {
            // Confirms openPkg is installed; an unknown package is logged and returns false.
            info = pm.getPackageInfo(openPkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.e(e);
            return false;
        }
        if (info == null) {
            return false;
        }

        // Finds the package's launcher activities, then sends the URI to each one by explicit
        // component until one starts.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(info.packageName);
        List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(resolveIntent, 0);

        if (resolveinfoList == null || resolveinfoList.size() == 0) {
            return false;
        }

        for (ResolveInfo resolveInfo : resolveinfoList) {
            if (resolveInfo == null) {
                continue;
            }

                String curPkgName = resolveInfo.activityInfo.packageName;
                className = resolveInfo.activityInfo.name;


            Intent intent = new Intent(Intent.ACTION_VIEW,appUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The referrer rule here uses the task content's type, not the taskType argument.
            putReferrer(intent,task,task.getTaskContent().getTaskType());
            intent.setComponent(new ComponentName(curPkgName, className));

            try {
                act.startActivity(intent);

                return true;
            } catch (Exception e) {
                DLog.e(e);
            }
        }

        return false;
    }

    /**
     * 通过系统浏览器打开
     * @param othersOpenType 浏览器的类型
     */
    public boolean executeByBrowser(Activity act, TaskBean task, Uri uri, String othersOpenType, String taskType){
        // Browser packages for the requested open type, tried in list order.
        ArrayList<String> pkgList = TaskTools.getBrowserPkg(othersOpenType);
        if(pkgList == null || pkgList.size() <= 0){
            return false;
        }
        boolean result;
        for(String browserName:pkgList){
            // Only the first installed browser is used; no later browser is tried if this launch
            // fails.
            if(TaskTools.isInstall(browserName)){
                if(DLog.isDebug()){
                    DLog.d("open browser,browserName:"+browserName);
                }

               result = executeAppByPkgUri(act,task,uri,browserName,taskType);

                // The browser package is recorded, and the task saved and updated, even when the
                // launch returned false.
                task.setOpenBrowserPkg(browserName);

                TaskDataImpl.getInstance().saveExecuteTask(task);

                TaskActuatorImpl model = TaskActuatorImpl.getInstance();
                model.updateTaskActuator(task,task.getShowLocationType());

                return result;//打开失败也保存打开的浏览器
            }
        }
        return false;
    }

    /**
     * 通过内置的浏览器执行任务 展示web页
     */
    public boolean executeByWebView(Activity act, TaskBean task, TaskContentBean taskContent, String taskType){

        if (act == null || task == null
                || taskContent == null || AppStart.mApp == null) {
            return false;
        }

        // Tasks not configured to run by web view return false here and are left to the other
        // routes.
        if (!taskContent.isRunByWebView()) {
            return false;
        }

        String url = TaskTools.linkAppUri(act, taskContent, taskContent.getWebUrl(), false);

        if (DLog.isDebug()) {
            DLog.d("TaskActuatorManager executeByWebView：taskId:" + task.getId() + " taskType:" + taskType + " link:" + url);
        }

        boolean result = false;
        Intent intent = new Intent(act, TaskBrowser.class);
        intent.putExtra("webUrlKey", url);
        intent.putExtra("locationTypeKey",task.getShowLocationType());
        try{
            act.startActivity(intent);
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a successful start records the host app as the opener, sends the open-web statistic
        // and persists the task, unlike executeByBrowser.
        if(result){

            task.setOpenBrowserPkg(AppStart.mApp.getPackageName());
            TaskStatistics.getInstance().openWeb(task);

            TaskDataImpl model = TaskDataImpl.getInstance();
            model.saveExecuteTask(task);

            TaskActuatorImpl actuatorModel = TaskActuatorImpl.getInstance();
            actuatorModel.updateTaskActuator(task,task.getShowLocationType());
        }

        return result;
    }


    /**
     * When overTask is true, no flag changes, and location types not listed below change nothing.
     */
    public void markTaskListExecute(TaskBean task,boolean overTask){
        if(task!=null){
            String locationType = task.getShowLocationType();

            switch (locationType){
                // The sdk_inter and popwindow placements share the single-task flag.
                case "sdk_inter":
                case "popwindow":
                    if(!overTask)
                        setExecuteSingleTask(true);
                    break;
                case "list":
                    if(!overTask)
                        setExecuteTaskList(true);
                    break;
                case "sdk_banner":
                    if(!overTask){
                        // A banner execution clears the stored banner placement id to null and
                        // also sets the single-task flag.
                        setShowBannerId(null);
                        setExecuteSingleTask(true);
                    }
                    break;
                case "sdk_native":
                    if(!overTask){
                        setExecuteNativeSingleTask(true);
                    }
                    break;
            }

        }
    }
}
