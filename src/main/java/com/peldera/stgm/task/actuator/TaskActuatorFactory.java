/*
 * Picks the TaskActuator subclass for a task from the type string returned by
 * TaskTools.getTaskType, creating a fresh instance on each call.
 */
package com.peldera.stgm.task.actuator;

import android.text.TextUtils;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.util.TaskTools;

/**
 * 任务执行器工厂
 */
public class TaskActuatorFactory
{
    /**
     * 获取任务执行器
     */
    public static TaskActuator getTaskActuator(TaskBean task)
    {
        String taskType = TaskTools.getTaskType(task);
        if (TextUtils.isEmpty(taskType))
        {
            return null;
        }
        TaskActuator taskActuator = null;
        // An empty or unrecognized type yields null, so callers must check the result. The
        // returned actuator has no task yet, because setTask is not called here.
        switch (taskType)
        {
            case "follow":
                taskActuator = new TaskFollowActuator();
                break;
            case "read":
                taskActuator = new TaskReadActuator();
                break;
            case "share":
                taskActuator = new TaskShareActuator();
                break;
            case "shop":
                taskActuator = new TaskShopActuator();
                break;
            case "web":
                taskActuator = new TaskWebActuator();
                break;
            case "app":
                taskActuator = new TaskAppActuator();
                break;
            default:
                break;
        }
        return taskActuator;
    }
}
