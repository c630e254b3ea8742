/*
 * Singleton that uses TaskFilterBase's checks unchanged, with no filters of its own.
 */
package com.peldera.stgm.task.presenter;

/**
 * 每日对今日分配池的任务进行筛选
 */
public class TaskFilterTodayPool extends TaskFilterBase {

    private static final TaskFilterTodayPool instance = new TaskFilterTodayPool();

    private TaskFilterTodayPool() {
    }

    public static TaskFilterTodayPool getInstance() {
        return instance;
    }


}
