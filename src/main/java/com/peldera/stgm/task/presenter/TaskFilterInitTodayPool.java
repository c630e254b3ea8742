/*
 * Singleton that uses TaskFilterBase's checks unchanged, with no filters of its own.
 */
package com.peldera.stgm.task.presenter;

/**
 * 初始化任务进入今日池任务逻辑过滤
 */
public class TaskFilterInitTodayPool extends TaskFilterBase {

    private static final TaskFilterInitTodayPool instance = new TaskFilterInitTodayPool();

    private TaskFilterInitTodayPool() {
    }

    public static TaskFilterInitTodayPool getInstance() {
        return instance;
    }
}
