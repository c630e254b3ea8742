/*
 * Decides whether a task can be shown for a protocol and location type, through a singleton that
 * checks in a fixed order: a delay gate, then template availability, then a refresh and scan of
 * today's tasks. If the template is missing, it returns false and starts a template download, so a
 * later call may succeed. The delay gate and the location rules come from TaskHasManager, and the
 * task list comes from TaskDataImpl.
 */
package com.peldera.stgm.task.presenter;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskTemplateBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskHasManager;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.model.TaskTemplateImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

public class TaskHasImpl {

    private static final TaskHasImpl instance = new TaskHasImpl();

    private TaskHasImpl() {
    }

    public static TaskHasImpl getInstance() {
        return instance;
    }

    /**
     * Returns true at the first of today's tasks that is non-null, matches the protocol and the
     * location, and is accepted by TaskActiveImpl.activeTask, and stops there. For example,
     * suppose the second task matches but is not activated and the third matches and is. The loop
     * then returns true on its third pass.
     */
    public boolean hasTask(String protocol, String locationType, boolean isLevelTask) {

        if (!isDelayTimeOut()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask:false,because not arrival delay time");
            }
            return false;
        }

        // 判断模版是否存在,不存在就下载
        if (!templateExist()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask:false,because template not exist");
            }
            // The download is only started here, and this call still returns false.
            TaskDownloadImpl.getInstance().downloadTemplate();
            return false;
        }

        // Runs before queryTodayTask so that the list read next comes after the update.
        refreshTodayTask();

        ArrayList<TaskBean> todayTaskList = TaskDataImpl.getInstance().queryTodayTask();

        // A null list and an empty list are handled the same way.
        boolean isTodayTaskNull =  todayTaskList == null || todayTaskList.size() <= 0;
        if (isTodayTaskNull) {
            if (DLog.isDebug()) {
                DLog.d("task task hasTask:false,because todayTaskList is null");
            }
            return false;
        }

        for (TaskBean task: todayTaskList) {
            if (task == null) {
                continue;
            }

            boolean isSameProtocol = TaskTools.matchTaskType(task.getTaskContent(), protocol);
            if (!isSameProtocol) {
                continue;
            }

            boolean isSameLocation = matchLocation(task, locationType, isLevelTask);
            if (!isSameLocation) {
                continue;
            }

            TaskState state = task.getTaskState();
            // Activation is tried only after the protocol and location filters pass, and its
            // result alone decides the answer.
            boolean isActive = TaskActiveImpl.getInstance().activeTask(task, state);
            if (isActive) {
                return true;
            }
        }
        return false;
    }

    private boolean isDelayTimeOut() {
        return TaskHasManager.getInstance().outDelayTime();
    }

    public boolean templateExist() {
        // When the manager reports no template, the code falls back to the stored default template
        // record. Its path is turned into a default name and that name is checked. With no stored
        // record the result is false.
        if (ITaskManger.getInstance().isExistTemplate()) {
            return true;
        }
        TaskTemplateBean data = (TaskTemplateBean) TaskBaseDataImpl.getInstance()
                .queryObject("defaultTemplateKey");
        if (data != null) {
            String url = data.getTemplatePath();
            String name = TaskTemplateImpl.getInstance().getDefaultTemplateName(url);
            return TaskTemplateImpl.getInstance().existTemplate(name);
        } else {
            return false;
        }
    }

    private void refreshTodayTask() {
        TaskDataImpl.getInstance().updateTodayTask();
    }

    private boolean matchLocation(TaskBean task, String locationType, boolean isLevelTask) {
        return TaskHasManager.getInstance().matchLocationType(task, locationType, isLevelTask);
    }
}
