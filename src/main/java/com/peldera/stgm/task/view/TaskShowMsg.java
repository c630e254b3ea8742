/*
 * Singleton that posts task messages to BaseAgent.HANDLER: a centered long toast for a copy
 * success, and a rewards dialog for a pending rewarded task. The pending task is set from outside
 * with setShowRewardTask. showRewardsMsg, called when WebActivity shows its task list, announces
 * that task once and then clears it. Nothing is shown when the handler is null.
 */
package com.peldera.stgm.task.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.peldera.stgm.R;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

/**
 * 类说明：任务显示积分和复制成功消息
 */
public class TaskShowMsg {
    private static final String TAG = "TaskShowMsg";

    private static final TaskShowMsg taskShowMsg = new TaskShowMsg();
    /**
     * Task whose reward is waiting to be announced; cleared only after its dialog has been posted.
     */
    private TaskBean showRewardTask = null;

    private TaskShowMsg() {
    }

    private TaskBean getShowRewardTask() {
        return showRewardTask;
    }

    public void setShowRewardTask(TaskBean showRewardTask) {
        this.showRewardTask = showRewardTask;
    }

    public static TaskShowMsg getInstance() {
        return taskShowMsg;
    }

    /**
     * 显示复制成功
     */
    public void showCopySuccessMsg(final Activity context, final String msg) {
        if (BaseAgent.HANDLER == null)
            return;

        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {

                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (DLog.isDebug())
                    DLog.d(TAG + " show rewards msg dialog");
            }
        });
    }

    /**
     * 显示奖励积分提醒
     */
    public void showRewardsMsg(final Activity mActivity) {

        final TaskBranchBean taskBranchBean = TaskTools.getCurrentTaskBranch(getShowRewardTask());

        // Nothing happens, and the pending task stays, when there is no current branch or dialogs
        // are switched off in ITaskManger.
        if (taskBranchBean != null && ITaskManger.getInstance().isOpenDialog()) {

            final String rewardsName = taskBranchBean.getRewardsName();
            final TaskControlBean taskControlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
            final int rewardsNum = TaskTools.calculateRewardsCount(getShowRewardTask(), taskBranchBean, taskControlBean);
            // A zero or negative count returns early and keeps the pending task, so a later call
            // computes it again.
            if (rewardsNum <= 0) {
                return;
            }

            // With 20 rewards named "gold" the message is " 20 gold", shown after the dialog's
            // localized prefix.
            final String msg = " " + rewardsNum + " " + rewardsName;

            if (DLog.isDebug())
                DLog.d(" remind rewards msg dialog:"+ msg +" taskId:" + getShowRewardTask().getId());

            showRewardsDialog(mActivity, msg);
            setShowRewardTask(null);
        }
    }

    private void showRewardsDialog(final Activity context, final String msg) {
        if (BaseAgent.HANDLER == null)
            return;

        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                TaskRewardsMsgDialog dialog = new TaskRewardsMsgDialog(context, R.style.peldera_task_wrap_dialog, msg);
                // Checked when the runnable runs, since the activity may have finished between
                // post and run.
                if (context != null && !context.isFinishing()) {
                    dialog.show();
                }
            }
        });
    }


}
