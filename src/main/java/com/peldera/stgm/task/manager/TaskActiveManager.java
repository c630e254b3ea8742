/*
 * Decides whether a closed or completed task becomes active again, and changes the task when it
 * does. activeNextBranch moves a task to its following branch once that branch's start delay has
 * passed, counted in seconds from the task's close time. activeReliveTask handles a task whose
 * current branch is already its last one. While relive attempts remain and the relive interval has
 * passed, it restarts the task at the first branch and counts the attempt. Both paths return true
 * only when they changed the task, and both reset a close time that lies in the future to the
 * current time.
 */
package com.peldera.stgm.task.manager;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.util.TaskBranchIndex;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

/**
 * 任务激活
 */

public class TaskActiveManager {

    /**
     * Eagerly created single shared instance; the private constructor keeps callers on
     * getInstance.
     */
    private static final TaskActiveManager instance = new TaskActiveManager();

    private TaskActiveManager() {
    }

    public static TaskActiveManager getInstance() {
        return instance;
    }


    /**
     * Returns false for any state other than CLOSE or COMPLETED, or when the task has no current
     * branch. It also returns false when the current branch is the last index, because the next
     * index then equals the current one.
     */
    public boolean activeNextBranch(TaskBean task, TaskState state) {
        if (TaskState.CLOSE.equals(state) || TaskState.COMPLETED.equals(state)) {
            //关闭的任务，看看是否需要激活下一个分支

            TaskBranchBean currentBranch = TaskTools.getCurrentTaskBranch(task);
            if (currentBranch == null)
                return false;

            TaskBranchIndex branchIndex = currentBranch.getBranchIndex();
            TaskBranchIndex nextIndex = getNextBranchIndex(branchIndex);
            if (!branchIndex.equals(nextIndex)) {
                // The branch bean for the next index may be null, in which case activeBranch
                // returns false.
                TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(task, nextIndex);
                return activeBranch(task, taskBranch, nextIndex);
            }

        }
        return false;
    }

    /**
     * 下一个任务分支，最后一个分支返回自身
     */
    private TaskBranchIndex getNextBranchIndex(TaskBranchIndex branchIndex) {
        // Indexes other than ONE and TWO, such as THREE, fall through and come back unchanged,
        // which activeNextBranch treats as having no next branch.
        switch (branchIndex) {
            case INDEX_ONE:
                branchIndex = TaskBranchIndex.INDEX_TWO;
                break;
            case INDEX_TWO:
                branchIndex = TaskBranchIndex.INDEX_THREE;
                break;
        }
        return branchIndex;
    }

    /**
     * 激活
     */
    private boolean activeBranch(TaskBean task, TaskBranchBean branch, TaskBranchIndex branchIndex) {
        if (branch == null || task == null)
            return false;


        long startTime = branch.getStartTime();//任务分支开始时间
        long closeTime = task.getCloseTaskTime();//关闭时间
        // Seconds elapsed since close: a branch start time of 60 activates the branch once the
        // task has been closed for 90000 ms (90 >= 60).
        long intervalTime = (System.currentTimeMillis() - closeTime) / 1000;//关闭时间间隔
        if (DLog.isDebug()) {
            DLog.d("startTime:" + startTime + " closeTime:" + closeTime + " intervalTime:" + intervalTime + " taskId:" + task.getId());
        }
        // startTime is compared as a delay in seconds after closing, not as an absolute timestamp.
        if (intervalTime >= startTime) {

            TaskContentBean contentBean = task.getTaskContent();
            task.setTaskState(TaskState.ACTIVITY);
            contentBean.setCurrentTaskBranchIndex(branchIndex);


            if (DLog.isDebug())
                DLog.d("TaskActiveManager active task next branch, taskId:" + task.getId() + " branchIndex" + branchIndex);

            return true;
        } else if (intervalTime < 0) {
            task.setCloseTaskTime(System.currentTimeMillis());
        }

        return false;
    }

    /**
     * 复活任务
     */
    public boolean activeReliveTask(TaskBean task, TaskState state) {
        if (TaskState.CLOSE.equals(state) || TaskState.COMPLETED.equals(state)) {

            // Relive applies only after the task has reached its last branch; earlier branches go
            // through activeNextBranch.
            if (isCurrentBranchSameAsLast(task)) {

                if (isReliveExhausted(task)) {
                    return false;
                }

                return reliveIfIntervalPassed(task);

            }
        }

        return false;
    }

    /**
     * Returns false when either the current or the last branch is missing; otherwise it compares
     * only their branch indexes.
     */
    private boolean isCurrentBranchSameAsLast(TaskBean task) {
        //是否最后一个激活的分支
        TaskBranchBean currentBranch = TaskTools.getCurrentTaskBranch(task);
        if (currentBranch == null)
            return false;

        TaskBranchIndex branchIndex = currentBranch.getBranchIndex();

        TaskBranchBean lastBranch = TaskTools.getLastTaskBranch(task);
        if (lastBranch != null) {

            return branchIndex.equals(lastBranch.getBranchIndex());

        }
        return false;
    }

    /**
     * 间隔时间重生
     */
    private boolean reliveIfIntervalPassed(TaskBean task) {
        int reliveCount = task.getAlreadyRelivedCount();//已经重生次数
        long closeTime = task.getCloseTaskTime();
        // Elapsed seconds are truncated to int before being compared with the relive interval,
        // which is also in seconds.
        int intervalTime = (int) ((System.currentTimeMillis() - closeTime) / 1000);
        int reLiveElapseTime = task.getReliveInterval();
        if (reliveCount >= 1 && DLog.isDebug()) {
            DLog.d("TaskActiveManager: reliveIntervalTime:" + reLiveElapseTime + ", taskId:" + task.getId());
        }

        if (intervalTime >= reLiveElapseTime) {
            // Each successful relive increments the count that isReliveExhausted checks, and
            // restarts the task at branch one.
            task.setAlreadyRelivedCount(reliveCount + 1);
            task.setTaskState(TaskState.ACTIVITY);
            TaskContentBean taskContentBean = task.getTaskContent();
            taskContentBean.setCurrentTaskBranchIndex(TaskBranchIndex.INDEX_ONE);

            if (DLog.isDebug()) {
                DLog.d("TaskActiveManagerrelive task, taskId:" + task.getId());
            }
            return true;
        } else if (intervalTime < 0) {
            task.setCloseTaskTime(System.currentTimeMillis());
        }

        return false;
    }

    /**
     * 重生耗尽
     */
    private boolean isReliveExhausted(TaskBean task) {
        int totalReLiveCount = task.getReliveTimes();//可重生多少次
        int alreadyReLiveCount = task.getAlreadyRelivedCount();//已经重生多少次
        // An allowed count of zero or less disables relive entirely.
        if (totalReLiveCount <= 0) {
            return true;
        }

        // Both branches mean exhausted once the relived count reaches the allowed count. With
        // reliveTimes 2, a count of 1 still allows one relive and a count of 2 stops it.
        if (alreadyReLiveCount > totalReLiveCount) {
            //重生完毕
            return true;
        } else {
            if (DLog.isDebug()) {
                DLog.d("TaskActiveManager It's reLive already count:" + alreadyReLiveCount + " reLiveCount:" + totalReLiveCount + " taskId:" + task.getId());
            }
            return alreadyReLiveCount >= totalReLiveCount;
        }

    }

}
