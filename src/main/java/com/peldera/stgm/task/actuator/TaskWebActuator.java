/*
 * Opens a web task's target. executeTask first lets the base class handle the task, then logs it
 * and calls openWebTarget. openWebTarget tries three base-class openers in turn and stops at the
 * first that reports success. checkTask runs the base check and then commonCheck.
 */
package com.peldera.stgm.task.actuator;

import android.app.Activity;
import android.content.Context;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.utils.DLog;

import java.io.Serializable;

/**
 * 网页
 */
public class TaskWebActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean canShowDetail) {
        // A true result from the base class ends here; otherwise the method returns false, even
        // after the page has been opened.
        if (super.executeTask(activity, canShowDetail)) {
            return true;
        }
        TaskBean task = getTask();
        if (task == null) {
            return false;
        }
        TaskContentBean taskContent = task.getTaskContent();
        if (taskContent == null || activity == null) {
            return false;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig web executeTask, taskId:" + task.getId() + " taskType:" + taskContent.getTaskType());
        }
        openWebTarget(activity, taskContent, "web");
        return false;
    }

    private void openWebTarget(Activity activity, TaskContentBean taskContent, String type) {
        // The branches are empty because each opener does its own work and returns true once it
        // has handled the page; the same "web" type is passed to all three.
        if (executeByWebView(activity, taskContent, type)) { //在应用内部h5打开网页
        } else if (executeByBrowser(activity, taskContent, type)) { //再用浏览器打开网页
        } else {    //最后跳转到系统浏览器
            executeBySystemBrowser(activity, taskContent, type);
        }
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        commonCheck(context);
    }
}
