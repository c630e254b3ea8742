/*
 * Decides whether a task can be active and, where it can, moves it into the active state.
 * activeTask tries four checks in a fixed order and stops at the first one that succeeds: the
 * passed state already counts as active; an inactive task is switched to ACTIVITY;
 * TaskActiveManager activates a next branch; or TaskActiveManager revives the task. A single
 * eagerly built instance is shared through getInstance.
 */
package com.peldera.stgm.task.presenter;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.TaskActiveManager;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.utils.DLog;

/**
 * 激活任务
 */
public class TaskActiveImpl {

    private static final TaskActiveImpl instance = new TaskActiveImpl();

    private TaskActiveImpl() {

    }

    public static TaskActiveImpl getInstance() {
        return instance;
    }

    public boolean activeTask(TaskBean taskBean, TaskState taskState) {
        boolean activated = false;
        do {
            // The || chain short-circuits, so the order matters. Example: for INACTIVITY the bean
            // is set to ACTIVITY, and neither manager call is made. Only the taskState argument is
            // tested here, not taskBean.getTaskState().
            if (isActiveState(taskState) || activateInactiveTask(taskBean, taskState)
                    || activeNextBranchTask(taskBean, taskState)
                    || activeReliveTaskState(taskBean, taskState)) {
                activated = true;
                break;
            }
        } while (false);
        // Only the failure case is logged, and only in debug builds.
        if (DLog.isDebug() && !activated) {
            DLog.d("task unActivity task,taskId:" + taskBean.getId());
        }
        return activated;
    }

    /**
     * 激活未激活的任务
     */
    private boolean activateInactiveTask(TaskBean taskBean, TaskState taskState) {
        boolean activateFlag = false;
        do {
            if (!TaskState.INACTIVITY.equals(taskState)) {
                break;
            }
            // This mutates the bean in place and persists nothing; the caller must save it if
            // needed.
            taskBean.setTaskState(TaskState.ACTIVITY);
            activateFlag = true;
        } while (false);
        return activateFlag;
    }

    private boolean activeNextBranchTask(TaskBean taskBean, TaskState taskState) {
        return TaskActiveManager.getInstance().activeNextBranch(taskBean, taskState);
    }

    private boolean activeReliveTaskState(TaskBean taskBean, TaskState taskState) {
        return TaskActiveManager.getInstance().activeReliveTask(taskBean, taskState);
    }

    private boolean isActiveState(TaskState taskState) {
        return TaskState.ACTIVITY.equals(taskState) || TaskState.RUNNING.equals(taskState);
    }
}
