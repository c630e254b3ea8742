/*
 * Records task-center analytics events. Each public method maps a task or list action to a fixed
 * event-type code and page code, then sends them through trackEvent to DataAgent.trackTaskEvent.
 * Methods that take a TaskBean go through trackBeanEvent, which reads the enter type, id,
 * publisher id, task type and target id from the bean and allows a null task or null content.
 * List-level events read the enter type and list type that ITaskManger last stored. The single
 * shared instance has no fields of its own.
 */
package com.peldera.stgm.task.model;

import android.text.TextUtils;

import com.peldera.stgm.data.DataAgent;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskStatisticsManager;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

/**
 * 任务中心数据统计
 * */
public class TaskStatistics {

    private static final TaskStatistics instance = new TaskStatistics();

    private TaskStatistics(){

    }

    public static TaskStatistics getInstance(){
        return instance;
    }

    /**
     * 任务列表展示
     * */
    public void taskListShow(ArrayList<TaskBean> list){
        // A null list records nothing, not even the summary list_show event.
        if(list == null){
            return;
        }
        String enterType = ITaskManger.getInstance().getShowTaskListEnterType();
        String taskId = null;
        String adPubId = null;
        // One event per task; the task id is sent as the node id and also logged as the task id.
        for (TaskBean task : list) {
            taskId = task.getId();
            adPubId = task.getAdPubId();
            trackEvent(enterType, "1", "1", taskId, null, null, adPubId, "taskList",taskId);
        }
        // adPubId still holds the last task's value here, or null for an empty list, in which case
        // trackEvent falls back to Constant.pubid.
        trackEvent(enterType, "1", "1", "list_show", null, null, adPubId, "taskList","list_show");
    }

    /**
     * 关闭任务列表
     * */
    public void taskListClose(){
        // targetId is the list type while enterType is the list enter type, both as ITaskManger
        // last stored them.
        String targetId = ITaskManger.getInstance().getShowTaskListType();
        String enterType = ITaskManger.getInstance().getShowTaskListEnterType();
        trackEvent(enterType, "14", "0", "list_close", null, targetId, null, "taskListClose","list_close");
    }

    /**
     * 区分平台展示
     * */
    public void singleTaskShow(TaskBean task, String pageId){
        // countNode only appears in the debug log, so pageId changes the log text and not the sent
        // data; for example, pageId "sdk_banner" logs as "show sdk_banner".
        trackBeanEvent(task, "1", "4", "show " + pageId);
    }

    /**
     * 区分平台关闭
     * */
    public void close(TaskBean task, String pageId){
        trackBeanEvent(task, "14", "0", "close "+pageId);
    }

    /**
     * 进入详情页或复制数据页面
     * */
    public void detailCopyPage(TaskBean task){
        // With no current branch, no event is sent.
        TaskBranchBean taskBranch = TaskTools.getCurrentTaskBranch(task);
        if(taskBranch == null){
            return;
        }
        String pageId = "2";
        String countNode = " detail page";
        String eventType = "2";
        String detailCopy = taskBranch.getDetailCopy();
        // A non-empty detailCopy switches from the detail page (event 2, page 2) to the copy page
        // (event 11, page 3). It also stores the task's enter and location types, which
        // OfferModule.copyToClipboard reads back to find the actuator and restore the enter type.
        if(!TextUtils.isEmpty(detailCopy)){
            pageId = "3";
            eventType = "11";
            countNode = " copy page";
            ITaskManger.getInstance().setCopyEnterType(task.getEnterType());
            ITaskManger.getInstance().setCopyLocationType(task.getShowLocationType());
        }
        trackBeanEvent(task, eventType, pageId, countNode);
    }

    /**
     * 复制
     * */
    public void copyData(TaskBean task){
        // Sent by OfferModule.copyToClipboard after the text has been placed on the clipboard.
        trackBeanEvent(task, "4", "3", "copy data");
    }

    /**
     * 未打开任务
     * */
    public void start(TaskBean task){
        trackBeanEvent(task, "3", "0", "start");
    }

    /**
     * 准备安装
     * */
    public void install(TaskBean task){
        trackBeanEvent(task, "5", "0", "install");
    }

    /**
     * 任务运行中
     * */
    public void running(TaskBean task){
        trackBeanEvent(task, "6", "0", "running");
    }

    /**
     * 任务完成
     * */
    public void complete(TaskBean task){
        trackBeanEvent(task, "9", "0", "complete");
    }

    /**
     * 点击领取奖励
     * */
    public void rewards(TaskBean task){
        trackBeanEvent(task, "10", "0", "rewards");
    }

    /**
     * 打开应用商店
     * */
    public void openTarget(TaskBean task){
        trackBeanEvent(task, "8", "0", "openTarget");
    }

    /**
     * 打开落地页
     * */
    public void openWeb(TaskBean task){
        trackBeanEvent(task, "7", "0", "openWeb");
    }

    /**
     * 打开SDk 中的系统浏览器
     * */
    public void openBrowser(TaskBean task){
        trackBeanEvent(task, "12", "0", "openBrowser");
    }

    /**
     * 打开手机系统浏览器
     * */
    public void openSystemBrowser(TaskBean task){
        trackBeanEvent(task, "13", "0", "openSystemBrowser");
    }

    /**
     * 游戏中窗口的统计
     * */
    public void gameWindowEvent(String nodeId){
        String enterType = null;
        // Window events carry no enter type. The event code comes from mapping nodeId through
        // TaskStatisticsManager, and the node id actually sent is always enter_show.
        String eventType = TaskStatisticsManager.getInstance().windowTypeToEventType(nodeId);
        trackEvent(enterType, eventType, "0", "enter_show", null, null, null, "gameWindowEvent","enter_show");
    }

    /**
     * 统计数据处理
     * */
    private void trackBeanEvent(TaskBean task, String eventType,String page,String countNode){
        String enterType = null;
        String targetId = null;
        String taskType = null;
        String taskId = null;
        String adPubId = null;
        // With a null task every field stays null, but the event is still sent with its codes and
        // the fallback publisher id.
        if(task != null){
            enterType = task.getEnterType();
            taskId = task.getId();
            adPubId = task.getAdPubId();
            TaskContentBean taskContentBean = task.getTaskContent();
            if(taskContentBean != null){
                taskType = taskContentBean.getTaskType();
                // The target id is resolved only when task content exists, because it depends on
                // the task type.
                targetId = TaskStatisticsManager.getInstance().getTargetId(task, taskContentBean, taskType);
            }
        }
        trackEvent(enterType, eventType, page, taskId, targetId, taskType, adPubId, countNode,taskId);
    }

    /**
     * 任务中心埋点数据处理
     * @param enterType 入口类型
     * @param eventType 事件类型
     * @param page 页面
     * @param nodeId 节点ID
     * */
    private void trackEvent(String enterType, String eventType,String page,String nodeId,String targetId,String taskType, String adPubId, String countNode, String taskId){
        // Raw task and enter types are mapped to their reported forms before sending; countNode
        // and taskId go only to the debug log.
        String taskTypeVal = TaskStatisticsManager.getInstance().getTaskType(taskType);
        String enterTypeVal = TaskStatisticsManager.getInstance().getTaskEnterType(enterType);
        if (TextUtils.isEmpty(adPubId)) {
            adPubId = Constant.pubid;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig countNode:" + countNode + "  enterType:" + enterTypeVal + "  eventType:" + eventType + "  page:" + page + "  targetId:" + targetId + "  taskType:" + taskTypeVal + "  taskId:" + taskId + " adPubId:" + adPubId);
        }
        DataAgent.trackTaskEvent(enterTypeVal, eventType, page, nodeId, targetId, taskTypeVal, adPubId);
    }

    static class TaskPage{
    }

    public static class TaskEventType {
        public static final String PRE_SHOW_WINDOW = "201";//点击游戏中弹出激励任务弹窗任务
        public static final String PRE_CLICK_VIDEO = "202";//点击激励任务弹窗中的视频任务
        public static final String PRE_CLICK_OFFER = "203";//点击激励任务弹窗中的offer任务
        public static final String PRE_CLICK_CLOSE = "204";//关闭激励任务弹窗
        public static final String PRE_SHOW_WINDOW_NO_TASK = "205";//激励任务弹窗中没有可完成的任务
    }

}
