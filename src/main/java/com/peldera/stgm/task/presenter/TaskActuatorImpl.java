/*
 * Keeps one TaskActuator per location type, using TaskDataImpl as the backing store. The save,
 * query and update calls all go through that store, so an actuator saved under a location type is
 * what later queries and updates for that type see. A single eagerly built instance is shared
 * through getInstance.
 */
package com.peldera.stgm.task.presenter;

import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.utils.DLog;

public class TaskActuatorImpl {

    private static final TaskActuatorImpl instance = new TaskActuatorImpl();

    private TaskActuatorImpl() {

    }

    public static TaskActuatorImpl getInstance() {
        return instance;
    }

    /**
     * taskId stays "" when the actuator or its task is null. It is used only in the debug log, and
     * the save below still runs even for a null actuator.
     */
    public void saveTaskActuator(String locationType, TaskActuator taskActuator) {
        String taskId = "";
        do {
            if (taskActuator == null) {
                break;
            }
            TaskBean taskBean = taskActuator.getTask();
            if (taskBean == null) {
                break;
            }
            taskId = taskBean.getId();
        } while (false);
        if (DLog.isDebug()) {
            DLog.d("TaskActuatorImpl saveTaskActuator, locationType:" + locationType + " taskId:" + taskId);
        }
        TaskDataImpl.getInstance().saveActuatorTask(locationType, taskActuator);
    }

    public TaskActuator queryTaskActuator(String locationType) {
        return TaskDataImpl.getInstance().queryActuatorTask(locationType);
    }

    /**
     * If no actuator is stored for locationType, nothing happens. Otherwise taskBean replaces the
     * actuator's task, and the actuator is saved again under the same location type.
     */
    public void updateTaskActuator(TaskBean taskBean, String locationType) {
        TaskActuator taskActuator = queryTaskActuator(locationType);
        do {
            if (taskActuator == null) {
                break;
            }
            taskActuator.setTask(taskBean);
            getInstance().saveTaskActuator(locationType, taskActuator);
        } while (false);
    }
}
