/*
 * Shared filter checks for task selection. Each boolean method returns true when the task is
 * filtered. Most checks are delegated to TaskFilterManager and logged by task id in debug builds;
 * the weight check is done here. Subclasses get all of these as inherited methods.
 */
package com.peldera.stgm.task.presenter;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskPersonaBean;
import com.peldera.stgm.task.manager.TaskFilterManager;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

public abstract class TaskFilterBase {

    /**
     * 过滤超出跟随上限的任务
     */
    public ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> targetTasks, ArrayList<TaskBean> allSortTasks) {
        // A null allSortTasks is returned as null. If TaskFilterManager throws, the input list is
        // returned unchanged.
        do {
            if (allSortTasks == null) {
                break;
            }
            try {
                allSortTasks = TaskFilterManager.getInstance().filterFollowMax(targetTasks, allSortTasks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        return allSortTasks;
    }

    /**
     * 过滤设备安装应用
     */
    public boolean filterInstallApp(TaskBean taskBean) {
        boolean isFilter = TaskFilterManager.getInstance().filterInstallApp(taskBean);
        do {
            // Only filtered tasks are logged, and only in debug builds.
            if (!DLog.isDebug() || !isFilter) {
                break;
            }
            DLog.d("task filterInstallApp,taskId:" + taskBean.getId());
        } while (false);
        return isFilter;
    }

    /**
     * 过滤不符合策略标签的条件任务
     */
    public boolean filterTactics(TaskBean taskBean, TaskPersonaBean taskPersonaBean) {
        boolean isFilter = TaskFilterManager.getInstance().filterTactics(taskBean, taskPersonaBean);
        do {
            if (!DLog.isDebug() || !isFilter) {
                break;
            }
            DLog.d("task filterTactics,taskId:" + taskBean.getId());
        } while (false);
        return isFilter;
    }

    /**
     * 过滤过期任务
     */
    public boolean filterExpireTask(TaskBean taskBean) {
        boolean isFilter = TaskFilterManager.getInstance().filterExpireTask(taskBean);
        do {
            if (!DLog.isDebug() || !isFilter) {
                break;
            }
            DLog.d("task filterExpireTask,taskId:" + taskBean.getId());
        } while (false);
        return isFilter;
    }

    /**
     * 权重过滤
     */
    public boolean filterWeight(TaskBean taskBean) {
        boolean filterFlag = false;
        do {
            int weight = taskBean.getWeight();
            // Example: a weight of 0 or -3 filters the task, and a weight of 1 keeps it.
            if (weight <= 0) {
                filterFlag = true;
                break;
            }
        } while (false);
        do {
            if (!DLog.isDebug() || !filterFlag) {
                break;
            }
            DLog.d("task filterWeight,taskId:" + taskBean.getId());
        } while (false);
        return filterFlag;
    }

}
