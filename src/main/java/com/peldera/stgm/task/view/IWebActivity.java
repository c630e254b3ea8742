/*
 * Contract for the task page: set up its content, show the task list, or show one branch's detail.
 */
package com.peldera.stgm.task.view;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;

/**
 * 任务页面（任务列表、任务详情）
 */
interface IWebActivity {
    void initContentView();

    void showTaskList();

    void showDetailPage(TaskBean taskBean, TaskBranchBean taskBranchBean);
}
