/*
 * Turns the task json cached under "last_app_task" into a list of TaskBean. parseTaskMsg first has
 * TaskParseManager parse the control message, then builds an id map of the specify-reward tasks
 * and calls parseTaskList. That method walks an array of groups, each with a default template, an
 * ad_pubid and a tasks array. It builds each task from the inherited parse methods and drops any
 * task without a base bean, a positive weight, content or branches. The result is null when the
 * json is missing or malformed, or when no task survives.
 */
package com.peldera.stgm.task.model;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.bean.TaskTacticsBean;
import com.peldera.stgm.task.manager.TaskLanguageManager;
import com.peldera.stgm.task.manager.TaskParseManager;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责解析任务json
 */
public class TaskParseImpl extends TaskParse {


    /**
     * 解析任务列表
     */
    public ArrayList<TaskBean> parseTaskMsg() {
        if (AppStart.cache == null) return null;
        String taskCache = AppStart.cache.getString("last_app_task");
        if (TextUtils.isEmpty(taskCache)) return null;
        // The control message is parsed before the tasks, ahead of the branch parsing done for
        // each task.
        TaskParseManager.getInstance().parseTaskControlMsg();
        HashMap<String, TaskBean> specifyRewardsTaskMap = TaskTools.getTaskIdMap(TaskDataImpl.getInstance().querySpecifyRewardsTaskMsg());
        return parseTaskList(specifyRewardsTaskMap, taskCache);
    }


    /**
     * 解析默认最外层的任务json数据
     */
    private ArrayList<TaskBean> parseTaskList(HashMap<String, TaskBean> specifyRewardsTaskMap, String listJson) {
        ArrayList<TaskBean> taskList = null;
        JSONArray baseJsonArray = null;
        try {
            // Malformed json is logged and leads to a null result.
            baseJsonArray = new JSONArray(listJson);
        } catch (JSONException e) {
            DLog.e(e);
        }
        if (baseJsonArray == null) {
            return null;
        }

        int baseLength = baseJsonArray.length();
        if (baseLength <= 0)
            return null;
        String systemLang = TaskTools.getSystemLang();
        for (int i = 0; i < baseLength; i++) {
            JSONObject baseObj = baseJsonArray.optJSONObject(i);
            if (baseObj == null) continue;
            // The default template is parsed for every group object, even one without tasks.
            parseDefaultTemplate(baseObj);

            JSONArray tasksArray = baseObj.optJSONArray("tasks");
            // optString yields an empty string when ad_pubid is missing; every task in the group
            // gets the group's value.
            String ad_pubid = baseObj.optString("ad_pubid");

            if (tasksArray == null) continue;
            int taskLen = tasksArray.length();
            if (taskLen <= 0) continue;

            for (int k = 0; k < taskLen; k++) {
                JSONObject item = tasksArray.optJSONObject(k);
                if (item == null) continue;

                //lang
                String langStr = item.optString("lang_str");
                HashMap<String, String> langMap = TaskLanguageManager.getInstance().languageMap(langStr);

                //task
                TaskBean task = parseTaskBean(item);
                if (task == null) continue;
                // A weight of zero or less drops the task.
                if (task.getWeight() <= 0) continue;
                task.setAdPubId(ad_pubid);
                //content
                TaskContentBean content = parseTaskContent(item, langMap, systemLang);
                if (content == null) continue;

                //task tactics
                TaskTacticsBean taskTacticsBean = parseTaskTactics(item);

                //branch
                ArrayList<TaskBranchBean> taskBranchList = parseTaskBranch(specifyRewardsTaskMap, item, langMap, systemLang, task.getId());
                if (taskBranchList == null) continue;

                // Share tasks have their branch experience times set before the branches are
                // attached to the content.
                applyShareExperience(content, taskBranchList);

                content.setTaskBranch(taskBranchList);

                task.setTaskContentBean(content);
                task.setTaskTacticsBean(taskTacticsBean);
                //防止下面一直new出来
                if (taskList == null) {
                    // The capacity comes from the first group that yields a task. For example, 3
                    // groups with 4 tasks in that group gives 12, and the list grows if more tasks
                    // arrive.
                    taskList = new ArrayList<TaskBean>(baseLength * taskLen);
                }
                taskList.add(task);
                if (DLog.isDebug())
                    DLog.d("remoteTask,taskId:" + task.getId() + " weight:" + task.getWeight() + " taskType:" + content.getTaskType());
            }
            // Trimmed after every group, so capacity is cut back to the current size each time.
            if (taskList != null && taskList.size() > 0)
                taskList.trimToSize();
        }
        return taskList;
    }

    /**
     * 分享类任务的各分支体验时长固定为10
     */
    private void applyShareExperience(TaskContentBean taskContent, ArrayList<TaskBranchBean> branchList) {
        if (taskContent != null && "share".equals(taskContent.getTaskType())) {
            if (branchList != null && branchList.size() > 0) {
                for (TaskBranchBean branch : branchList) {
                    // Every branch of a share task gets an experience time of 10, replacing
                    // whatever the branch parser set.
                    branch.setExperienceTime(10L);
                }
            }
        }
    }


}
