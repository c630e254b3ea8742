/*
 * Runs read-type tasks like follow tasks but without a feature check. It opens the task URI in the
 * installed target package, or else uses the configured browser and then the system browser. Its
 * checkTask relies on commonCheck.
 */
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
 * 阅读类型任务执行器
 */
public class TaskReadActuator extends TaskActuator implements Serializable
{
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
            DLog.d("TaskActuator read executeTask, taskId:" + task.getId() + " taskType:" + taskContentBean.getTaskType());
        }

        String taskType = "read";
        dispatchReadTask(activity, task, taskContentBean, taskType);
        return false;

    }

    /**
     * openTarget is recorded only for the direct app route. The browser helpers count their own
     * opens.
     */
    private void dispatchReadTask(Activity activity, TaskBean task, TaskContentBean taskContentBean, String taskType)
    {
        if (openReadTarget(activity, taskContentBean, taskType))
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
     * Returns false when the target package is not installed or the parsed URI is null, which lets
     * dispatchReadTask move on to the browsers.
     */
    private boolean openReadTarget(Activity activity, TaskContentBean taskContentBean, String taskType)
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
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
        if (uri == null)
        {
            return false;
        }
        return executeAppByPkgUri(activity, uri, targetPkgName, taskType);
    }

    /**
     * Checks the launched browser first and then the target app, both only on API 23 or lower.
     */
    @Override
    public void checkTask(Context context)
    {
        super.checkTask(context);
        commonCheck(context);
    }
}
