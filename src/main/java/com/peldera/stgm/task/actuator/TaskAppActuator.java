/*
 * Runs app-type tasks. After the base executeTask returns false, it tries each way of reaching the
 * target in turn until one succeeds. The order is: launch the installed target by package, open
 * the task URI in its target package, open the app-store URI, use the configured browser, and
 * finally use the system browser. Each success records its own statistic. Its checkTask looks only
 * at whether the target app is in the foreground, never at a browser.
 */
package com.peldera.stgm.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.WebActivity;
import com.peldera.stgm.utils.DLog;

import java.io.Serializable;

/**
 * App类型的任务执行器
 */
public class TaskAppActuator extends TaskActuator implements Serializable
{
    /**
     * Returns false after dispatching, because the launch result is not reported to the caller. A
     * true result can only come from the base class.
     */
    @Override
    public boolean executeTask(Activity activity, boolean canShowDetail)
    {
        boolean success = super.executeTask(activity, canShowDetail);
        if (success)
        {
            return true;
        }
        TaskBean task = getTask();
        if (task == null)
        {
            return false;
        }
        TaskContentBean taskContentBean = task.getTaskContent();
        if (taskContentBean == null || activity == null)
        {
            return false;
        }
        if (DLog.isDebug())
        {
            DLog.d("TaskActuator app executeTask, taskId:" + task.getId() + " taskType:" + taskContentBean.getTaskType());
        }
        String taskType = "app";
        dispatchAppTask(activity, task, taskContentBean, taskType);
        return false;
    }

    /**
     * The install task is saved only after the direct launch has failed, before any URI, store or
     * browser route is tried.
     */
    private void dispatchAppTask(Activity activity, TaskBean task, TaskContentBean taskContentBean, String taskType)
    {
        if (launchInstalledTarget(activity, taskContentBean, taskType))
        {
            TaskStatistics.getInstance().running(task);
            return;
        }
        TaskDataImpl.getInstance().saveInstallTask(task);
        if (openTargetUri(activity, task, taskContentBean, taskType))
        {
            TaskStatistics.getInstance().openTarget(task);
            return;
        }
        if (openAppStoreUri(activity, task, taskContentBean, taskType))
        {
            TaskStatistics.getInstance().openTarget(task);
            return;
        }
        if (executeByBrowser(activity, taskContentBean, taskType))
        {
            return;
        }
        executeBySystemBrowser(activity, taskContentBean, taskType);
    }

    /**
     * isSelfTargetTask is consulted only when the target id is installed. A true answer there
     * makes this method return false, so dispatch moves on to the URI routes.
     */
    private boolean launchInstalledTarget(Activity activity, TaskContentBean taskContentBean, String taskType)
    {
        String targetId = taskContentBean.getTargetId();
        if (TaskTools.isInstall(targetId) && !isSelfTargetTask(activity))
        {
            return executeAppByPkg(activity, targetId, taskType);
        }
        return false;
    }

    /**
     * True only when all of these hold: the current branch is verified by app, the host package
     * equals the task's target package, the placement is sdk_native, and the branch shows details.
     * In that case a current WebActivity is finished as a side effect.
     */
    private boolean isSelfTargetTask(Activity activity)
    {
        TaskBean task = getTask();
        if (task == null || AppStart.mApp == null)
        {
            return false;
        }

        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(task);
        if (taskBranchBean == null)
        {
            return false;
        }
        if (!taskBranchBean.isVerificationByApp())
        {
            return false;
        }

        String currentPkg = AppStart.mApp.getPackageName();
        String targetPackage = TaskTools.getTaskPkg(getTask());
        if (TextUtils.isEmpty(currentPkg) || !currentPkg.equals(targetPackage))
        {
            return false;
        }
        if (!"sdk_native".equals(task.getShowLocationType()))
        {
            // 只支持原生界面
            return false;
        }
        if (!taskBranchBean.isShowDetail())
        {
            // 不显示原生界面
            return false;
        }
        try
        {
            if (activity != null && activity instanceof WebActivity)
            {
                activity.finish();
            }
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires the target package to be installed. The URI comes from linkAppUri, and a failed
     * parse returns false.
     */
    private boolean openTargetUri(Activity activity, TaskBean task, TaskContentBean taskContentBean, String taskType)
    {
        String targetPkgName = taskContentBean.getTargetPkgName();
        if (!TaskTools.isInstall(targetPkgName))
        {
            return false;
        }
        String targetUri = taskContentBean.getUri();
        targetUri = TaskTools.linkAppUri(activity, taskContentBean, targetUri, false);
        Uri uri = null;
        try
        {
            uri = Uri.parse(targetUri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (uri != null)
        {
            return launchPkgOrUri(activity, task, uri, targetPkgName, taskType);
        }
        return false;
    }

    /**
     * Works like openTargetUri but uses the app-store package and URI, and calls linkAppUri with
     * true.
     */
    private boolean openAppStoreUri(Activity activity, TaskBean task, TaskContentBean taskContentBean, String taskType)
    {
        String appStore = taskContentBean.getAppStore();
        if (!TaskTools.isInstall(appStore))
        {
            return false;
        }
        String targetUri = taskContentBean.getAppStoreUri();
        targetUri = TaskTools.linkAppUri(activity, taskContentBean, targetUri, true);
        Uri uri = null;
        try
        {
            uri = Uri.parse(targetUri);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (uri != null)
        {
            return launchPkgOrUri(activity, task, uri, appStore, taskType);
        }
        return false;
    }

    /**
     * The googleplay_search feature launches the package on its own and ignores the URI. Every
     * other feature opens the URI in that package.
     */
    private boolean launchPkgOrUri(Activity activity, TaskBean task, Uri uri, String targetPkg, String taskType)
    {
        if ("googleplay_search".equals(task.getTaskContent().getTargetFeature()))
        {
            return executeAppByPkg(activity, targetPkg, taskType);
        }
        return executeAppByPkgUri(activity, uri, targetPkg, taskType);
    }


    /**
     * Unlike the follow and read actuators, this skips checkBrowser. On API 23 or lower it
     * completes the task only when the target app is in front.
     */
    @Override
    public void checkTask(Context context)
    {
        super.checkTask(context);
        TaskBean taskBean = getTask();
        if (taskBean == null)
        {
            return;
        }
        boolean checkHeight = checkHeightVersion();
        if (checkHeight)
        {
            return;
        }
        checkTargetApp(context);
    }
}
