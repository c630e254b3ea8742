/*
 * Handles the intents forwarded by TaskReceiver, comparing each against the task currently being
 * executed. An installed package that matches the task's target package goes on to an install
 * check. A completion broadcast whose taskId matches stops statistics, and the task is completed
 * here when the app verifies it.
 */
package com.peldera.stgm.task.service;

import android.content.Intent;
import android.text.TextUtils;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.presenter.TaskCheckInstall;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

public class ReceiverHandler {

    private static final ReceiverHandler instance = new ReceiverHandler();

    public static ReceiverHandler getInstance() {
        return instance;
    }

    public void onReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (DLog.isDebug()) {
            DLog.d("tom_TaskReceiver task receiver action:" + action);
        }

        if (!TextUtils.isEmpty(action)) {
            // Only these two actions are handled; any other action, and an empty one, is ignored.
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    handlePackageAdded(intent);
                    break;
                case "com.peldera.stgm.task.action.COMPLETE_TASK":
                    handleTaskComplete(intent);
                    break;
            }
        }
    }

    private void handleTaskComplete(Intent intent) {
        String taskId = intent.getStringExtra("taskId");

        if (DLog.isDebug()){
            DLog.d("complete taskId:"+ taskId);
        }

        if (!TextUtils.isEmpty(taskId)) {
            TaskBean task = TaskDataImpl.getInstance().queryExecuteTask();

            if (task == null) {
                return;
            }

            String executeTaskId = task.getId();
            // taskId is known to be non-empty here, so a null executing-task id just yields false.
            boolean isSameTask = taskId.equals(executeTaskId);
            if (isSameTask) {
                // Statistics are stopped for every matching task, even one that completeTask is
                // not called for below.
                task.setStatisticRunning(false);
                boolean isTaskCheckByApp = TaskTools.isVerificationByApp(task);
                if (isTaskCheckByApp){
                    TaskManager.getInstance().completeTask(task);
                }
            }
        }
    }

    private void handlePackageAdded(Intent intent) {
        // 数据格式为 package:<包名>
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {

            // 取出当前执行的任务
            TaskBean task = TaskDataImpl.getInstance().queryExecuteTask();
            String targetPkgName = TaskTools.getTaskPkg(task);

            if (DLog.isDebug()) {
                DLog.d("task targetId:"+targetPkgName+" install pkgName:"+dataString);
            }
            // The intent data has the form "package:<name>". For example, a target of
            // com.example.app matches only "package:com.example.app".
            boolean isSameApp = !TextUtils.isEmpty(targetPkgName)
                    && dataString.equals("package:" + targetPkgName);
            if (isSameApp) {
                TaskCheckInstall.getInstance().checkAppInstall(task, targetPkgName);
            }
        }
    }

}
