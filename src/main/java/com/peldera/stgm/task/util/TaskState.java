package com.peldera.stgm.task.util;

/**
 * 任务状态：INACTIVITY -> ACTIVITY -> RUNNING -> COMPLETED（未发奖励）-> CLOSE（已发奖励），
 * 之后按下一分支或复活重新变为 ACTIVITY
 */
public enum TaskState {
    INACTIVITY, //未激活
    ACTIVITY, //可展示
    RUNNING, //执行中
    COMPLETED, //已完成，奖励未发
    CLOSE //奖励已发
}
