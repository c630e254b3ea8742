/*
 * Follows up after the app of an app task has been installed. It reports the install and clears
 * the saved install task. A zero experience time completes the task unless the app verifies it
 * itself. On Android 7.0 and above, the task is stored as executing with a start time for later
 * checking. Below 7.0, a Handler polls every 3 seconds to see whether the installed package has
 * been opened, and starts timing through TaskCheck when it has. The polling state lives in
 * checkCount, pendingTask and pendingPkgName, which resetCheckState clears.
 */
package com.peldera.stgm.task.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

public class TaskCheckInstall {

    private static final TaskCheckInstall instance = new TaskCheckInstall();
    // maximum number of checks, default 20 times
    private int checkCount = 20;
    /**
     * Bound to the Looper of the thread that first calls getInstance, which is also where
     * checkRunnable runs.
     */
    private final Handler handler = new Handler();
    private String pendingPkgName;
    private TaskBean pendingTask;
    /**
     * Each run first increments checkCount. Starting from 0, runs 1 to 19 can check, and run 20
     * stops, so there are at most 19 checks about 3 seconds apart, roughly 54 seconds.
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkCount++;
            //when android version lower than 7.0,need check install app is open.
            if (DLog.isDebug()) {
                DLog.d("check install app is open,check count:" + checkCount);
            }
            do {
                // If no package is pending, there is nothing to watch, so polling stops.
                if (TextUtils.isEmpty(pendingPkgName)) {
                    resetCheckState();
                    break;
                }
                // checkCount starts at 20 outside an active check, so a stray run stops here.
                if (checkCount >= 20) {
                    resetCheckState();
                    break;
                }
                if (pendingTask == null) {
                    resetCheckState();
                }
                //如果安装之后打开APP
                if (TaskTools.isAppOnForeground(AppStart.mApp, pendingPkgName)) {
                    //开始任务时间赋值
                    pendingTask.setStartTaskTime(System.currentTimeMillis());
                    TaskDataImpl.getInstance().updateTodayTask(pendingTask);
                    TaskStatistics.getInstance().running(pendingTask);
                    //赋值为正在运行的任务
                    TaskDataImpl.getInstance().saveExecuteTask(pendingTask);
                    //标记任务执行
                    TaskCheck.getInstance().markTaskExecute(pendingTask);
                    //重置状态
                    resetCheckState();
                    break;
                }

                //目标应用或应用商店仍在前台时继续检查
                if (isTaskAppOnForeground(AppStart.mApp, pendingTask)) {
                    // The next check is posted only while the target app or the app store is in
                    // the foreground. If neither is, polling ends without resetting the pending
                    // fields.
                    handler.postDelayed(checkRunnable, 3 * 1000);
                }
            } while (false);
        }
    };

    private TaskCheckInstall() {

    }

    public static TaskCheckInstall getInstance() {
        return instance;
    }

    /**
     * Always reports the install and clears the saved install task first, even when no current
     * branch exists.
     */
    public void checkAppInstall(TaskBean taskBean, String pkgName) {
        //app task whether installed
        TaskStatistics.getInstance().install(taskBean);
        //reset save status
        TaskDataImpl.getInstance().saveInstallTask(null);
        do {
            final TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
            do {
                if (taskBranchBean == null) {
                    break;
                }
                long experienceTime = taskBranchBean.getExperienceTime();
                if (DLog.isDebug()) {
                    DLog.d("experience time:" + experienceTime);
                }
                do {
                    // With no experience time and no in-app verification, the task completes
                    // immediately.
                    if (experienceTime <= 0) {
                        if (TaskTools.isVerificationByApp(taskBean)) {
                            break;
                        }
                        TaskManager.getInstance().completeTask(taskBean);
                        break;
                    }
                    //Android 7.0及以上系统需额外处理.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (DLog.isDebug()) {
                            DLog.d("version is 7.0, come back to check experience :" + experienceTime);
                        }
                        // SDK_INT above M means Android 7.0 or later. Instead of polling, this
                        // path clears the running-statistic flag, stamps the start time, and saves
                        // the task both as today's task and as the executing task. It also pushes
                        // the task onto its location's actuator, so a later
                        // checkTaskExperienceTime can measure it.
                        taskBean.setStatisticRunning(false);
                        taskBean.setStartTaskTime(System.currentTimeMillis());
                        TaskDataImpl.getInstance().updateTodayTask(taskBean);
                        TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                        TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, taskBean.getShowLocationType());
                        break;
                    }
                    // Arms the poll: the count is reset to 0 and the task and package are
                    // remembered. The executing task is cleared until the app is seen in the
                    // foreground, and the first check runs as soon as the Handler is free.
                    checkCount = 0;
                    pendingTask = taskBean;
                    pendingPkgName = pkgName;
                    TaskDataImpl.getInstance().saveExecuteTask(null);
                    handler.postDelayed(checkRunnable, 0);
                } while (false);
            } while (false);
        } while (false);
    }

    /**
     * is task app on foreground
     *
     * @return return true ,foreground;return false,no foreground
     */
    private boolean isTaskAppOnForeground(Context context, TaskBean taskBean) {
        // Returns true if either the task's target package or its app store package is in the
        // foreground.
        boolean isForeground = false;
        do {
            TaskContentBean taskContentBean = taskBean.getTaskContent();
            /**
             * 判断是否打开了目标应用
             */
            if (TaskTools.isAppOnForeground(context, taskContentBean.getTargetPkgName())) {
                isForeground = true;
                break;
            }
            /**
             * 判断是否打开了应用商店
             */
            if (TaskTools.isAppOnForeground(context, taskContentBean.getAppStore())) {
                isForeground = true;
                break;
            }
        } while (false);
        return isForeground;
    }

    /**
     * Setting checkCount back to 20 makes any later run stop at the limit check. removeCallbacks
     * drops a check that is already queued.
     */
    private void resetCheckState() {
        checkCount = 20;
        do {
            if (pendingTask == null) {
                break;
            }
            pendingTask = null;
        } while (false);
        do {
            if (TextUtils.isEmpty(pendingPkgName)) {
                break;
            }
            pendingPkgName = null;
        } while (false);
        handler.removeCallbacks(checkRunnable);
    }
}
