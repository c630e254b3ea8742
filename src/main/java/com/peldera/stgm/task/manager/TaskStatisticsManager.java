/*
 * Translates task-related strings into the numeric codes used for statistics, and reports close
 * events for the native slot. getTaskEnterType and windowTypeToEventType map entry names and
 * window names to codes, returning "0" for empty or unknown input. The two getTaskType overloads
 * convert a type name to a code and an index to a type name. getTargetId picks the identifier
 * reported for a task based on its app type. countViewClose finds the task shown by the
 * "sdk_native" actuator, reloads it from today's stored tasks, and reports a close through
 * TaskStatistics only when that task is neither closed nor completed.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;

import java.util.ArrayList;

/**
 * task统计相关管理类
 */
public class TaskStatisticsManager {
    private static final TaskStatisticsManager instance = new TaskStatisticsManager();

    private TaskStatisticsManager() {

    }

    public static TaskStatisticsManager getInstance() {
        return instance;
    }

    /**
     * Several names share a code: "more" and "offer_on_more" both give "2", the gameover pair
     * gives "5", the gamestart pair "6" and the shop pair "7"; the SDK slots use the 100 range.
     */
    public String getTaskEnterType(String enterType){
        String type="0";
        if(TextUtils.isEmpty(enterType)){
            return type;
        }
        switch(enterType){
            case "offer":
                type="1";
                break;
            case "oneTask":
                type="3";
                break;
            case "skd_icon":
                type="4";
                break;
            case "more":
                type="2";
                break;
            case "offer_on_more":
                type="2";
                break;
            case "gameover":
                type="5";
                break;
            case "offer_on_gameover":
                type="5";
                break;
            case "gamestart":
                type="6";
                break;
            case "offer_on_gamestart":
                type="6";
                break;
            case "shop":
                type="7";
                break;
            case "offer_on_shop":
                type="7";
                break;
            case "un_know":
                type="0";
                break;
            case "sdk_native":
                type="101";
                break;
            case "sdk_interstitial":
                type="102";
                break;
            case "sdk_banner":
                type="103";
                break;
            default:
                type="0";
                break;
        }
        return type;
    }

    /**
     * Known window names map to TaskStatistics.TaskEventType constants; any other non-empty name
     * gives "0".
     */
    public String windowTypeToEventType(String windowType) {
        String type="0";
        if(TextUtils.isEmpty(windowType)){
            return type;
        }
        switch (windowType) {
            case "Pre_ShowWindow":
                type=TaskStatistics.TaskEventType.PRE_SHOW_WINDOW;
                break;
            case "Pre_ClickVideo":
                type=TaskStatistics.TaskEventType.PRE_CLICK_VIDEO;
                break;
            case "Pre_ClickOffer":
                type=TaskStatistics.TaskEventType.PRE_CLICK_OFFER;
                break;
            case "Pre_ClickClose":
                type=TaskStatistics.TaskEventType.PRE_CLICK_CLOSE;
                break;
            case "Pre_ShowWindow_NoTask":
                type=TaskStatistics.TaskEventType.PRE_SHOW_WINDOW_NO_TASK;
                break;
            case "unKnow":
                type="0";
                break;
            default:
                type="0";
        }
        return type;
    }

    /**
     * When contentBean is non-null, appType must not be null, because a switch on a null String
     * throws NullPointerException; a null contentBean returns null.
     */
    public String getTargetId(TaskBean bean,TaskContentBean contentBean,String appType){
        String targetId=null;

        if(contentBean!=null){
            switch(appType){
                case "web":
                    targetId=contentBean.getWebUrl();
                    break;
                case "share":
                    // For share tasks, the reported id is the detail copy of the task's current
                    // branch, or null if there is no branch.
                    TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(bean);
                    if(branchBean!=null){
                        targetId=branchBean.getDetailCopy();
                    }
                    break;
                default:
                    targetId=contentBean.getTargetId();
                    break;
            }
        }
        return targetId;
    }
    /**
     * Unknown or null names give "0"; note that "allTask" is code "7" here but index 0 in the int
     * overload.
     */
    public String getTaskType(String taskType){
        String type="0";
        if("app".equals(taskType)){
            type="1";
        }else if("web".equals(taskType)){
            type="2";
        }else if("read".equals(taskType)){
            type="3";
        }else if("shop".equals(taskType)){
            type="4";
        }else if("share".equals(taskType)){
            type="5";
        }else if("follow".equals(taskType)){
            type="6";
        }else if("allTask".equals(taskType)){
            type="7";
        }
        return type;
    }

    public void countViewClose() {
        //先获取当前展示的位置
        String location="sdk_native";
        TaskActuator tActuator = TaskActuatorImpl.getInstance().queryTaskActuator("sdk_native");
        if(tActuator==null){
            return;
        }
        TaskBean task = tActuator.getTask();
        if(task==null){
            return;
        }
        String id = task.getId();
        //更新task数据
        ArrayList<TaskBean> taskList = TaskDataImpl.getInstance().queryTodayTask();
        TaskBean newBean = TaskDataImpl.getInstance().queryTask(taskList, id);
        if(newBean==null){
            //新的数据找不到当前位置也没必要统计
            return;
        }
        TaskState taskState = newBean.getTaskState();
        if (TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)) {
            //关闭和已经完成的任务就不统计触发事件了
            return;
        }
        if("sdk_native".equals(location)){
            newBean.setEnterType("sdk_native");
        }else if("sdk_banner".equals(location)){
            newBean.setEnterType("sdk_banner");
        }
        TaskStatistics.getInstance().close(newBean,location);
    }

    /**
     * Indices outside 0 to 6 fall through to the default "allTask".
     */
    public String getTaskType(int index){
        String taskType = "allTask";
        switch (index) {
            case 0:
                taskType = "allTask";
                break;
            case 1:
                taskType = "app";
                break;
            case 2:
                taskType = "web";
                break;
            case 3:
                taskType = "read";
                break;
            case 4:
                taskType = "shop";
                break;
            case 5:
                taskType = "share";
                break;
            case 6:
                taskType = "follow";
                break;
        }
        return taskType;
    }

}
