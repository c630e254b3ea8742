/*
 * Base class for the per-type task runners. setTask stores the single TaskBean that every method
 * reads. Subclasses call executeTask first: true means the call is already handled, and false
 * means they should go on and launch the target themselves. executeTask then does one of three
 * things: it hands off to a detail page, stops for a completed or closed task, or marks the task
 * running, saves it and starts its statistics. The package-private launch helpers wrap
 * TaskActuatorManager calls with the stored task. The check methods run later and complete the
 * task when the launched browser or target app is in the foreground.
 */
package com.peldera.stgm.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskCheck;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.io.Serializable;

/**
 * 任务执行器
 */
public abstract class TaskActuator implements Serializable
{
    static final String TAG = "TaskActuator";

    /**
     * The task every method here works on. It is null until setTask is called, and most methods
     * return false or do nothing while it is null.
     */
    private TaskBean task;

    /**
     * Returns true when the call ends here, which happens when a detail page is shown or the task
     * is already complete or closed. Returns false when the caller should go on and open the
     * target, and also when no task is set. The list-execute flag set at the start is cleared only
     * on the path that actually starts the task.
     */
    public boolean executeTask(Activity activity, boolean canShowDetail)
    {
        if (task == null)
        {
            return false;
        }
        if (DLog.isDebug())
        {
            DLog.d("Task_PeiQiPig executeTask, showLocationType:" + task.getShowLocationType() + " enterType:" + task.getEnterType());
        }
        // 标记任务列表正在执行任务
        TaskActuatorManager.getInstance().markTaskListExecute(task, true);
        // With canShowDetail, a detail page shown for the current branch ends the call. The open
        // dialog is closed unless the task is a banner pop-window.
        if (canShowDetail)
        {
            TaskDataImpl taskDataImpl = TaskDataImpl.getInstance();
            if (showTaskDetailPage(activity, task, taskDataImpl))
            {
                if (!task.isBannerPopWindow())
                {
                    TaskManager.getInstance().closeShowDialog(task, false);
                }
                return true;
            }
        }
        // 清除正在显示的弹窗
        TaskManager.getInstance().clearShowDialog();
        // Interstitial placements set a flag in ITaskManger before the completion check, so the
        // flag is set even for a task that turns out to be complete.
        if ("sdk_inter".equals(task.getShowLocationType()))
        {
            ITaskManger.getInstance().setExecuteInterstitial(true);
        }

        // A completed or closed task is not restarted. Only the preload runs, and returning true
        // tells subclasses not to launch anything.
        if (TaskTools.isCompleteOrCloseTask(task))
        {
            if (DLog.isDebug())
            {
                DLog.d("TaskActuator task is complete");
            }
            // 任务已经完成或被关闭时
            TaskPresenterImpl.getInstance().preloadTask(false);
            return true;
        }
        String showLocationType = task.getShowLocationType();
        // updateTask runs before saveExecuteTask so that the saved task already carries the
        // RUNNING state and any new start time.
        updateTask(task);
        TaskDataImpl.getInstance().saveExecuteTask(task);
        TaskActuatorImpl.getInstance().updateTaskActuator(task, showLocationType);
        TaskStatistics.getInstance().start(task);
        TaskPresenterImpl.getInstance().preloadTask(false);
        // 取消任务列表的执行标记
        TaskActuatorManager.getInstance().markTaskListExecute(task, false);
        if (DLog.isDebug())
        {
            DLog.d("TaskActuator"
                    + "start execute task, locationType:" + showLocationType + " startTime:" + task.getStartTaskTime());
        }

        return false;
    }

    /**
     * App tasks get a new start time only when the app is installed or the device runs API 26 (O)
     * or newer. For example, an uninstalled app task on API 25 keeps its old start time, while
     * every non-app task is stamped with the current time. The task is then set RUNNING, written
     * to today's tasks and marked in TaskCheck.
     */
    private void updateTask(TaskBean task)
    {
        if (task == null)
        {
            return;
        }
        if (TaskTools.isAppTask(task))
        {
            if (TaskTools.isInstall(task) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                task.setStartTaskTime(System.currentTimeMillis());
            }
        }
        else
        {
            task.setStartTaskTime(System.currentTimeMillis());
        }
        task.setTaskState(TaskState.RUNNING);
        TaskDataImpl.getInstance().updateTodayTask(task);
        TaskCheck.getInstance().markTaskExecute(task);
    }

    /**
     * Delegates to TaskActuatorManager with the task's current branch. A true result means a
     * detail page took over.
     */
    private boolean showTaskDetailPage(Activity activity, TaskBean task, TaskDataImpl taskDataImpl)
    {
        if (task == null)
        {
            return false;
        }
        TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(task);
        return TaskActuatorManager.getInstance().showTaskDetailPage(activity, task, taskBranchBean, taskDataImpl);
    }

    /**
     * 使用包名拉起App
     */
    boolean executeAppByPkg(Activity activity, String targetPkg, String taskType)
    {
        if (DLog.isDebug())
        {
            DLog.d("TaskActuator executeAppByPkg taskId:" + task.getId() + " pkg:" + targetPkg + " taskType:" + taskType);
        }
        if (activity == null)
        {
            return false;
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null)
        {
            return false;
        }
        // Any exception thrown while starting the launch intent is logged and turned into false,
        // so callers can fall through to the next way of opening.
        Intent it = packageManager.getLaunchIntentForPackage(targetPkg);
        try
        {
            activity.startActivity(it);
            return true;
        }
        catch (Exception e)
        {
            DLog.e(e);
        }
        return false;
    }

    /**
     * 使用包名和Uri拉起App
     */
    boolean executeAppByPkgUri(Activity activity, Uri uri, String targetPkg, String taskType)
    {
        // Both this and the component-name launch need the stored task, and they return false
        // without one.
        if (task != null)
        {
            return TaskActuatorManager.getInstance().executeAppByPkgUri(activity, task, uri, targetPkg, taskType);
        }
        return false;
    }

    /**
     * 使用组件信息拉起App
     */
    boolean executeAppByComponentName(Activity activity, Uri uri, String targetPkg, String taskType)
    {
        if (task != null)
        {
            return TaskActuatorManager.getInstance().executeAppByComponentName(activity, task, uri, targetPkg, taskType);
        }
        return false;
    }

    /**
     * 使用浏览器执行任务
     */
    boolean executeByBrowser(Activity activity, TaskContentBean taskContentBean, String taskType)
    {
        if (taskContentBean == null)
        {
            return false;
        }
        String browserName = taskContentBean.getBrowser();
        if (DLog.isDebug())
        {
            DLog.d("TaskActuator"
                    + "browser name:" + browserName);
        }
        // The web URL is built by TaskTools.linkAppUri before parsing. A parse failure leaves
        // success false.
        String webUrl = TaskTools.linkAppUri(activity, taskContentBean, taskContentBean.getWebUrl(), false);
        Uri uri = null;
        boolean success = false;
        try
        {
            uri = Uri.parse(webUrl);
            success = TaskActuatorManager.getInstance().executeByBrowser(activity, task, uri, browserName, taskType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The browser-open statistic is recorded only when the manager reports that the launch
        // worked.
        if (success)
        {
            TaskStatistics.getInstance().openBrowser(task);
            return true;
        }
        return false;
    }

    /**
     * 使用系统浏览器执行任务
     */
    void executeBySystemBrowser(Activity activity, TaskContentBean taskContentBean, String taskType)
    {
        if (taskContentBean == null || task == null)
        {
            return;
        }

        String webUrl = TaskTools.linkAppUri(activity, taskContentBean, taskContentBean.getWebUrl(), false);
        Uri uri = null;
        try
        {
            uri = Uri.parse(webUrl);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Without a system browser package the method returns before any statistic or state
        // change.
        String systemBrowPkg = TaskTools.getSystemBrowPkg(activity);
        if (TextUtils.isEmpty(systemBrowPkg))
        {
            return;
        }
        // The browser package is stored on the task so that checkBrowser can later test whether
        // that browser is in the foreground. The open is counted before the launch is attempted.
        task.setOpenBrowserPkg(systemBrowPkg);
        TaskStatistics.getInstance().openSystemBrowser(task);
        boolean opened = false;
        try
        {
            // A null uri from a failed parse counts as not opened.
            opened = uri != null && TaskActuatorManager.getInstance().executeAppByComponentName(activity, task, uri, systemBrowPkg, taskType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!opened)
        {
            return;
        }
        // Only a successful launch saves the task and updates the actuator, as the end of
        // executeTask does.
        TaskDataImpl.getInstance().saveExecuteTask(task);
        TaskActuatorImpl.getInstance().updateTaskActuator(task, task.getShowLocationType());
    }

    /**
     * 使用WebView执行任务
     */
    boolean executeByWebView(Activity activity, TaskContentBean taskContentBean, String taskType)
    {
        return TaskActuatorManager.getInstance().executeByWebView(activity, task, taskContentBean, taskType);
    }

    public TaskBean getTask()
    {
        if (task == null)
        {
            if (DLog.isDebug())
            {
                DLog.d("TaskActuator task is null");
            }
        }
        return task;
    }

    public void setTask(TaskBean task)
    {
        this.task = task;
    }

    /**
     * Empty here. Subclasses override it to run their foreground checks, calling super first.
     */
    public void checkTask(Context context)
    {

    }

    /**
     * 检查高版本系统 大于23
     */
    boolean checkHeightVersion()
    {
        // True from API 24 upward, that is, above M (23). commonCheck and
        // TaskAppActuator.checkTask skip all checks when it is true.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * 检查以app的形式打开的任务
     *
     * @param context 上下文
     */
    void checkTargetApp(Context context)
    {
        if (context == null)
        {
            return;
        }
        // 检查目标App任务
        if (TaskTools.isInstall(task))
        {
            String targetPkg = TaskTools.getTaskPkg(task);
            boolean appOnForeground = TaskTools.isAppOnForeground(context, targetPkg);
            // Tasks verified by the app itself are left for that verification. For any other task,
            // a target app in the foreground completes the task.
            if (appOnForeground && !TaskTools.isVerificationByApp(task))
            {
                // 当app在前台显示时就直接完成当前任务
                TaskManager.getInstance().completeTask(getTask());
            }
        }
    }

    /**
     * Returns true whenever the stored browser package is in the foreground, even when completion
     * is left to app verification. In that case commonCheck skips the target-app check.
     */
    private boolean checkBrowser(Context context, TaskBean task)
    {
        if (task == null)
        {
            return false;
        }

        String pkgName = task.getOpenBrowserPkg();
        if (DLog.isDebug())
        {
            DLog.d("check browser pkgName:" + pkgName);
        }
        boolean isBrower = TaskTools.isAppOnForeground(context, pkgName);
        if (isBrower)
        {
            if (!TaskTools.isVerificationByApp(task))
            {
                // 拉起的浏览器在前台时，直接完成任务
                TaskManager.getInstance().completeTask(task);
            }
            return true;
        }
        return false;
    }

    /**
     * The order matters. On API 23 or lower, the launched browser is checked first and the target
     * app is checked only when that browser is not in front. On newer releases nothing is checked.
     */
    void commonCheck(Context context)
    {
        if (task == null)
        {
            return;
        }
        boolean checkHeight = checkHeightVersion();
        if (checkHeight)
        {
            return;
        }
        boolean checkBrowser = checkBrowser(context, task);
        if (checkBrowser)
        {
            return;
        }
        checkTargetApp(context);
    }
}
