package com.peldera.stgm.task.actuator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.io.Serializable;

/**
 * 购物
 */
public class TaskShopActuator extends TaskActuator implements Serializable {

    /**
     * Opens the shopping target. Returns true only when the base class handled the call; otherwise
     * false.
     */
    @Override
    public boolean executeTask(Activity activity, boolean canShowDetail) {
        if (super.executeTask(activity, canShowDetail)) {
            return true;
        }
        TaskBean task = getTask();
        if (task == null) {
            return false;
        }
        TaskContentBean taskContent = task.getTaskContent();
        if (taskContent == null || activity == null) {
            return false;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig shop executeTask, taskId:" + task.getId() + " taskType:" + taskContent.getTaskType());
        }
        openShopTarget(activity, taskContent, "shop");
        return false;
    }

    /**
     * Tries each route in order and stops at the first that reports success. The empty branches
     * are intentional: the call in the condition is the work. Only the installed-app route records
     * openTarget here.
     */
    private void openShopTarget(Activity activity, TaskContentBean taskContent, String type) {
        if (openInstalledShopApp(activity, taskContent, type)) {  //先判断目标应用是否安装
            TaskStatistics.getInstance().openTarget(getTask());
        } else if (executeByWebView(activity, taskContent, type)) { //再在应用内部打开网页
        } else if (executeByBrowser(activity, taskContent, type)) { //再用浏览器打开网页
        } else {    //最后跳转到系统浏览器
            executeBySystemBrowser(activity, taskContent, type);
        }
    }

    /**
     * Returns false when the package is not installed or no Uri is built. The caller then falls
     * through to web pages.
     */
    private boolean openInstalledShopApp(Activity activity, TaskContentBean taskContent, String type) {
        String targetPkg = taskContent.getTargetPkgName();
        if (!TaskTools.isInstall(targetPkg)) {
            return false;
        }
        String targetUrl = TaskTools.linkAppUri(activity, taskContent, taskContent.getUri(), false);
        Uri uri = null;
        try {
            uri = Uri.parse(targetUrl);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return false;
        }
        return executeAppByPkgUri(activity, uri, targetPkg, type);
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
