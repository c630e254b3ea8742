package com.peldera.stgm.task.presenter;

import android.app.Activity;
import android.view.View;

import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.task.bean.TaskBean;

/**
 * Callbacks a task host implements: rewarding, banner, interstitial and native views, task list,
 * pop-up and completion. The banner factor is an int while the interstitial factor is a String.
 */
public interface TaskShow {

    /**
     * Description:奖励用户
     * Param：activity 启动任务的界面
     */
    void rewardsUser(Activity activity);

    /**
     * Description:banner 任务
     * Param：activity
     * Param：factor
     * Param：listener
     */
    View showBanner(Activity activity, int factor,
                           TaskViewListener listener);

    /**
     * Description:插屏任务
     * Param：activity
     * Param：factor
     * Param：listener
     */
    void showInterstitial(Activity activity,
                                 String factor, TaskViewListener listener);

    //显示原生
    View showNative(Activity activity, TaskViewListener listener);

    /**
     * Description: 显示任务列表
     * Param：activity 启动任务的界面
     * Param：taskProtocol 任务协议
     * Param：taskId 任务ID
     */
    void showTaskList(Activity activity, String taskProtocol, String taskId);

    /**
     * Description: 弹框提醒
     * Param：activity 启动任务的界面
     * Param：protocol 任务协议
     * Param：taskId 任务标识
     */
    void showPopWindow(Activity activity, String protocol, String taskId,
                              String tips, TaskBean taskBean);

    void completeTask(TaskBean taskBean);

}
