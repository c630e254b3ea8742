/*
 * Verifies that a task was really performed for long enough before it is counted as completed.
 * markTaskExecute either completes a task at once, when it has no experience time, or stores it as
 * the executing task and schedules a timer for experienceTime seconds. When that timer fires, the
 * stored task is passed to its location's actuator through checkTask. checkTaskExperienceTime
 * takes the stored task back out of storage and measures the elapsed time against the actuator's
 * copy of the task, completing the task if enough time has passed. Whatever the outcome, it then
 * cancels the timer and clears the stored task. checkHasInstallTask separately reports and clears
 * a pending install task.
 */
package com.peldera.stgm.task.presenter;

import android.os.Handler;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

/**
 * 验证阶段
 */
public class TaskCheck {

    private static final TaskCheck instance = new TaskCheck();
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have a Looper. The experience timer runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance is used, so removeCallbacks in cancelExecuteCheck can remove
     * exactly the pending timer.
     */
    private final Runnable experienceRunnable = new Runnable() {
        @Override
        public void run() {
            onExperienceTimeArrived();
        }
    };

    private TaskCheck() {

    }

    public static TaskCheck getInstance() {
        return instance;
    }

    /**
     * 标记执行任务
     */
    public void markTaskExecute(TaskBean taskBean) {
        // An app task that is not installed, or that is verified by the app itself, is neither
        // completed nor timed here.
        do {
            //如果是app类型的任务需要特殊处理
            if (TaskTools.isAppTask(taskBean)) {
                if (!TaskTools.isInstall(taskBean)) {
                    break;
                }
                //两种验证：内部提供的api验证，或安装状态验证
                if (TaskTools.isVerificationByApp(taskBean)) {
                    break;
                }
            }
            TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
            do {
                if (taskBranchBean == null) {
                    break;
                }
                long experienceTime = taskBranchBean.getExperienceTime();
                do {
                    // A zero or negative experience time needs no waiting, so the task is
                    // completed right away.
                    if (experienceTime <= 0) {
                        TaskManager.getInstance().completeTask(taskBean);
                        break;
                    }
                    if (DLog.isDebug()) {
                        DLog.d("mark execute task time, experience:" + experienceTime);
                    }
                    TaskDataImpl.getInstance().saveExecuteTask(taskBean);
                    // experienceTime is in seconds. Example: 30 gives a delay of 30000 ms. The
                    // task is saved first so the timer callback can read it back.
                    handler.postDelayed(experienceRunnable, experienceTime * 1000);
                } while (false);
            } while (false);
        } while (false);
    }

    /**
     * isDelivery decides whether an expired task is also marked COMPLETED in today's store and the
     * show store after completeTask.
     */
    public void checkTaskExperienceTime(boolean isDelivery) {
        try {
            //take执行任务，同时清空
            TaskBean taskBean = takeExecuteTask();
            // takeExecuteTask has already removed the stored task from storage, so every path
            // below leaves nothing pending.
            do {
                if (taskBean == null) {
                    break;
                }
                //如果是app类型的任务需要特殊处理
                if (TaskTools.isAppTask(taskBean)) {
                    if (!TaskTools.isInstall(taskBean)) {
                        cancelExecuteCheck();
                        break;
                    }
                    //两种验证：内部提供的api验证，或安装状态验证
                    if (TaskTools.isVerificationByApp(taskBean)) {
                        cancelExecuteCheck();
                        break;
                    }
                }
                if (TaskTools.isShareTask(taskBean)) {
                    // A share task is checked only once the share-restart flag is set, and the
                    // flag is cleared here so it is used only once.
                    if (!ITaskManger.getInstance().isExecuteShareRestart()) {
                        cancelExecuteCheck();
                        break;
                    } else {
                        ITaskManger.getInstance().setExecuteShareRestart(false);
                    }
                }
                TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(taskBean);
                do {
                    if (taskBranchBean == null) {
                        break;
                    }
                    if (isExperienceExpired(taskBean, taskBranchBean)) {
                        TaskManager.getInstance().completeTask(taskBean);
                        do {
                            if (!isDelivery) {
                                break;
                            }
                            markTaskCompleted(taskBean);
                        } while (false);
                    }
                } while (false);
            } while (false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // This runs on every exit, so the timer is cancelled and the stored task is cleared
            // whether the task was completed, skipped or failed.
            cancelExecuteCheck();
        }
    }

    /**
     * 体验任务体验阶段结束
     */
    private void onExperienceTimeArrived() {
        // Runs when the timer set in markTaskExecute fires. If the task was cleared in the
        // meantime, this does nothing.
        TaskBean taskBean = TaskDataImpl.getInstance().queryExecuteTask();
        do {
            if (taskBean == null) {
                break;
            }
            if (DLog.isDebug()) {
                DLog.d("arrival experience time!");
            }
            final String locationType = taskBean.getShowLocationType();
            TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
            do {
                if (taskActuator == null) {
                    break;
                }
                taskActuator.setTask(taskBean);
                // The actuator for the task's show location gets the stored task and runs its
                // check with the application object from AppStart.
                taskActuator.checkTask(AppStart.mApp);
            } while (false);
        } while (false);
    }

    /**
     * 是否体验时间过期
     */
    private boolean isExperienceExpired(TaskBean taskBean, TaskBranchBean taskBranchBean) {
        // Returns true when the experience time has elapsed since the start time. A zero or
        // negative experience time counts as expired unless the task is already COMPLETED.
        boolean isExpired = false;
        do {
            long nowTime = System.currentTimeMillis();
            long startTaskTime = taskBean.getStartTaskTime();
            long experienceTime = taskBranchBean.getExperienceTime();
            /**
             * 如果是配置没有体验时间
             */
            if (experienceTime <= 0) {
                if (!TaskState.COMPLETED.equals(taskBean.getTaskState())) {
                    isExpired = true;
                }
                break;
            }
            // Milliseconds are converted to whole seconds. Example: start 0, now 61500 gives 61,
            // and with an experience time of 60 the task has expired. At exactly 60 seconds it is
            // also expired, because only intervalTime < experienceTime returns early.
            long intervalTime = (nowTime - startTaskTime) / 1000;
            if (DLog.isDebug()) {
                DLog.d("checkTaskExperienceTime, intervalTime:" + intervalTime + " experienceTime:" + experienceTime
                        + " taskId:" + taskBean.getId());
            }
            if (intervalTime < experienceTime) {
                break;
            }
            isExpired = true;
        } while (false);
        return isExpired;
    }

    /**
     * Records the close time and COMPLETED state, then writes the task to both the today store and
     * the show store.
     */
    private void markTaskCompleted(TaskBean taskBean) {
        do {
            taskBean.setCloseTaskTime(System.currentTimeMillis());
            taskBean.setTaskState(TaskState.COMPLETED);
            TaskDataImpl.getInstance().updateTodayTask(taskBean);
            TaskDataImpl.getInstance().updateShowTask(taskBean);
        } while (false);
    }

    /**
     * Returns the actuator's task for the stored task's location, not the stored task itself,
     * after copying the start time (and the experience time for share tasks) onto it. Returns null
     * if nothing is stored or there is no actuator for that location.
     */
    private TaskBean takeExecuteTask() {
        TaskBean taskBean = null;
        do {
            //获取正在执行的任务
            TaskBean executeTask = TaskDataImpl.getInstance().queryExecuteTask();
            do {
                if (executeTask == null) {
                    break;
                }

                if (DLog.isDebug()) {
                    DLog.d("startTaskTime:" + executeTask.getStartTaskTime());
                }

                // The stored task is cleared as soon as it is read, whether or not an actuator is
                // found.
                TaskDataImpl.getInstance().saveExecuteTask(null);
                final String locationType = executeTask.getShowLocationType();
                TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);
                do {
                    if (taskActuator == null) {
                        break;
                    }
                    TaskBean actuatorTask = taskActuator.getTask();
                    if (actuatorTask != null) {
                        actuatorTask.setStartTaskTime(executeTask.getStartTaskTime());
                    }
                    if (actuatorTask != null) {
                        syncExperienceTime(executeTask, actuatorTask);
                    }
                    taskBean = actuatorTask;
                } while (false);
            } while (false);
        } while (false);
        return taskBean;
    }

    /**
     * Copies the experience time of the first argument's current branch onto the second argument's
     * current branch. This happens only when the first task's content type is "share" and both
     * branches exist.
     */
    private void syncExperienceTime(TaskBean checkTask, TaskBean executeTask) {
        do {
            if (checkTask == null) {
                break;
            }
            TaskContentBean taskContentBean = checkTask.getTaskContent();
            do {
                if (taskContentBean == null) {
                    break;
                }
                String taskType = taskContentBean.getTaskType();
                if ("share".equals(taskType)) {
                    // copy the share task's experience time onto the actuator's task
                    TaskBranchBean executeTb = TaskTools.getCurrentTaskBranch(executeTask);
                    TaskBranchBean checkTb = TaskTools.getCurrentTaskBranch(checkTask);
                    do {
                        if (checkTb == null) {
                            break;
                        }
                        long experienceTime = checkTb.getExperienceTime();
                        do {
                            if (executeTb == null) {
                                break;
                            }
                            executeTb.setExperienceTime(experienceTime);
                        } while (false);
                    } while (false);
                }
            } while (false);
        } while (false);
    }

    /**
     * 安装检查
     */
    public void checkHasInstallTask() {
        // If an install task is stored, an install statistic is reported only when the app is
        // installed. In both cases the stored install task is cleared, so it is checked only once.
        do {
            TaskBean taskBean = TaskDataImpl.getInstance().getInstallTask();
            if (taskBean == null) {
                break;
            }
            if (!TaskTools.isInstall(taskBean)) {
                TaskDataImpl.getInstance().saveInstallTask(null);
                break;
            }
            TaskStatistics.getInstance().install(taskBean);
            TaskDataImpl.getInstance().saveInstallTask(null);
        } while (false);
    }

    /**
     * Removes the pending experience timer, if any, and clears the stored executing task.
     */
    private void cancelExecuteCheck() {
        handler.removeCallbacks(experienceRunnable);
        TaskDataImpl.getInstance().saveExecuteTask(null);
    }
}
