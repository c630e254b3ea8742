/*
 * Base for the task parser; each method forwards to the TaskParseManager singleton. Together they
 * turn task json into the base task, content, branches and tactics, build json back from a task
 * and control bean, and load the default template into the TaskBaseDataImpl singleton. The class
 * is package-private and abstract, so it is only used through a subclass in this package.
 */
package com.peldera.stgm.task.model;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.bean.TaskTacticsBean;
import com.peldera.stgm.task.manager.TaskParseManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 任务解析，拼接到前端。
 */
abstract class TaskParse {

    TaskBean parseTaskBean(JSONObject task) {
        return TaskParseManager.getInstance().parseTaskBean(task);
    }

    TaskContentBean parseTaskContent(JSONObject task, HashMap<String, String> lang, String systemLang) {
        return TaskParseManager.getInstance().parseTaskContent(task, lang, systemLang);
    }

    /**
     * specifyTaskMap holds the specify-reward tasks keyed by id and is passed on unchanged with
     * the task id.
     */
    ArrayList<TaskBranchBean> parseTaskBranch(HashMap<String, TaskBean> specifyTaskMap, JSONObject task, HashMap<String, String> lang,
                                              String systemLang, String taskId) {
        return TaskParseManager.getInstance().parseTaskBranch(specifyTaskMap, task, lang, systemLang, taskId);
    }

    TaskTacticsBean parseTaskTactics(JSONObject task) {
        return TaskParseManager.getInstance().parseTaskTactics(task);
    }

    /**
     * 拼装成任务json
     */
    public JSONObject packageTaskJson(TaskBean task, TaskControlBean controlBean) {
        return TaskParseManager.getInstance().getTaskJson(task, controlBean);
    }

    /**
     * The parsed template goes into the shared TaskBaseDataImpl instance, so each call overwrites
     * data from earlier groups as TaskParseManager applies it.
     */
    public void parseDefaultTemplate(JSONObject baseObj) {
        TaskBaseDataImpl data = TaskBaseDataImpl.getInstance();
        TaskParseManager.getInstance().parseDefaultTemplate(data, baseObj);
    }


}
