/*
 * Positions of a task's branches, with ordinals 0, 1 and 2.
 */
package com.peldera.stgm.task.util;

/**
 * 任务分支序号，一个任务最多三个分支，按配置中的顺序
 */
public enum TaskBranchIndex {
    INDEX_ONE,
    INDEX_TWO,
    INDEX_THREE
}
