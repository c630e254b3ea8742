/*
 * Runs the task module's start-up sequence. It prepares persona data, parses tasks and stores them
 * through updateTotalCacheTask, records the first date and the app start time, and finally
 * requests the template download. Unlike the other presenters it is not a singleton; each instance
 * runs one sequence through initTask.
 */
package com.peldera.stgm.task.presenter;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.TaskHasManager;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.model.TaskParseImpl;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

public class TaskInitImpl {

    public void initTask() {

        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig init task");
        }

        TaskHasManager.getInstance().initTaskPersona();

        ArrayList<TaskBean> todayTask = parseTasks();

        cacheTasks(todayTask);

        markNowDate();

        // 记录启动的时间
        recordStartAppTime();

        downloadTemplate();

    }

    private void downloadTemplate() {
        TaskDownloadImpl.getInstance().downloadTemplate();
    }

    /* **
     * 标记现在时间时间(年月日)
     * */
    private void markNowDate() {
        long lastTime = TaskBaseDataImpl.getInstance().queryLongData("markNowDateKey");
        // The date is written only when no positive value is stored, so later inits keep the first
        // recorded date.
        if (lastTime <= 0) {
            long startTime = TaskTools.getNowTime(TaskConstant.DateFormat.DATE);
            TaskBaseDataImpl.getInstance().saveLongData("markNowDateKey", startTime);
        }
    }

    /*
     * 记录启动的时间
     * */
    private void recordStartAppTime() {
        long now = System.currentTimeMillis();
        long start = TaskHasManager.getInstance().getStartAppTime();
        // The start time is set when none is stored, and reset when the clock reads earlier than
        // the stored value. For example, a stored 5000 and a current 3000 give a subTime of -2000,
        // so 3000 is stored. A later current time leaves the first value in place.
        if (start <= 0) {
            TaskHasManager.getInstance().setStartAppTime(now);
        } else {
            long subTime = now - TaskHasManager.getInstance().getStartAppTime();
            if (subTime < 0) {
                TaskHasManager.getInstance().setStartAppTime(now);
            }
        }
    }

    private ArrayList<TaskBean> parseTasks() {
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig package task");
        }

        TaskParseImpl parse = new TaskParseImpl();

        // A new parser is created for each init and its result is returned unchanged.
        return parse.parseTaskMsg();

    }

    private void cacheTasks(ArrayList<TaskBean> todayTasks) {
        TaskDataImpl.getInstance().updateTotalCacheTask(todayTasks, true);
    }

}
