/*
 * Shows task offers in several forms and settles completed tasks, through one shared instance.
 * Each show call loads a task for a location type from the presenter and gets an actuator for it.
 * It then stamps the enter and location types on the bean and hands both to a view; the task list
 * opens in WebActivity instead. Pop windows and interstitials are dialogs held in the single
 * dialog field, and the shared isShowIntersPop flag keeps a second one from showing while one is
 * up. completeTask records a finished task and its statistics. rewardsUser later pays stored
 * rewards to one listener, closes the completed tasks and deletes their records.
 */
package com.peldera.stgm.task.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.TaskActiveListener;
import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.actuator.TaskActuatorFactory;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.presenter.TaskShow;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskBanner;
import com.peldera.stgm.task.view.TaskInterstitial;
import com.peldera.stgm.task.view.TaskNative;
import com.peldera.stgm.task.view.TaskPopWindow;
import com.peldera.stgm.task.view.TaskShowMsg;
import com.peldera.stgm.task.view.WebActivity;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 展示相关的界面
 */

public class TaskManager implements TaskShow {

    private static final TaskManager instance = new TaskManager();
    /**
     * The pop window or interstitial last shown; closeShowDialog and clearShowDialog dismiss and
     * release it, and it is null when none is held.
     */
    private Dialog dialog;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return instance;
    }

    @Override
    public void showTaskList(Activity packcontext, String showType, String taskEnterType) {
        if (DLog.isDebug()) DLog.d("TaskManager reset markTaskListExecute");
        TaskActuatorManager.getInstance().setExecuteTaskList(false); // 请求taskList时，标记未完成
        ITaskManger.getInstance().setShowTaskListIng(true);
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig showTaskList:" + showType + " taskEnterType:" + taskEnterType);
        }
        // The list type and entry type are recorded on ITaskManger before launch, and
        // preloadTask(true) starts loading tasks.
        ITaskManger.getInstance().setShowTaskListType(showType);
        ITaskManger.getInstance().setShowTaskListEnterType(taskEnterType);
        TaskPresenterImpl.getInstance().preloadTask(true);
        // WebActivity is launched with the boolean extra taskListKey set to true; any exception
        // from startActivity is printed and swallowed.
        Intent intent = new Intent(packcontext, WebActivity.class);
        TaskActuatorManager.getInstance().setDestroy(false);
        intent.putExtra("taskListKey", true);
        try {
            packcontext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View showBanner(Activity packcontext, int factor, TaskViewListener taskViewListener) {
        // Returns null, and shows nothing, when there is no activity, no task for the banner type,
        // or no actuator for that task.
        if (packcontext == null) return null;
        final TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShowBannerType(), "sdk_banner");
        if (taskBean == null) return null;
        final TaskActuator actuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (actuator == null) return null;
        // Both types are set on the bean before actuator.setTask, so the actuator receives them
        // already filled in.
        taskBean.setEnterType("sdk_banner");
        taskBean.setShowLocationType("sdk_banner");
        actuator.setTask(taskBean);
        TaskBanner taskBanner = new TaskBanner(packcontext, actuator, factor, taskViewListener);
        taskBanner.showTask();
        return taskBanner;
    }

    @Override
    public View showNative(Activity packcontext, TaskViewListener taskViewListener) {
        if (packcontext == null) return null;
        final TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShownNativeType(), "sdk_native");
        if (taskBean == null) return null;
        // Runs before the view is built, so a task without a promote image already uses the
        // default style and any missing image download has been started.
        TaskHasManager.getInstance().nativePhotoExist(taskBean);
        final TaskActuator actuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (actuator == null) return null;
        taskBean.setEnterType("sdk_native");
        taskBean.setShowLocationType("sdk_native");
        actuator.setTask(taskBean);
        TaskNative taskNative = new TaskNative(packcontext, taskBean, actuator, taskViewListener);
        taskNative.showTask();
        return taskNative;
    }

    @Override
    public void showPopWindow(Activity packcontext, String showType, String taskEnterType, String showLocationType, TaskBean mTaskBean) {
        // The location type stored here is what closeShowDialog later compares a task's location
        // against when deciding whether to clear the dialog.
        ITaskManger.getInstance().setShowPopWindowType(showType);
        ITaskManger.getInstance().setShowPopWindowLocationType(showLocationType);
        // A supplied task is used as is and marked as a banner pop window. Clearing its
        // interstitial page keeps closeShowDialog from taking the delayed home-page close for it.
        // Otherwise a task is loaded for showType and showLocationType.
        final TaskBean taskBean = mTaskBean == null ? (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, showType, showLocationType) : mTaskBean;
        if (mTaskBean != null) {
            taskBean.setBannerPopWindow(true);
            taskBean.setInterstitialPage(null);
        }
        final TaskActuator actuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (actuator == null) return;
        taskBean.setEnterType(taskEnterType);
        taskBean.setShowLocationType(showLocationType);
        actuator.setTask(taskBean);
        TaskPopWindow popWindow = new TaskPopWindow(packcontext, R.style.peldera_task_full_dialog, taskBean, actuator);
        // The window is built even when another dialog is up, but it is only stored and shown when
        // none is; the flag is set before showTask.
        if (!ITaskManger.getInstance().isShowIntersPop()) {
            dialog = popWindow;
            ITaskManger.getInstance().setShowIntersPop(true);// 防止同时弹出多个界面
            popWindow.showTask();
        }
    }

    /**
     * @param showPage 一般用于记录发生从home页显示
     */
    @Override
    public void showInterstitial(final Activity packcontext, final String showPage, final TaskViewListener viewListener) {
        // Without the shared handler nothing is shown; off the main thread the work is posted to
        // that handler instead of running directly.
        if (BaseAgent.HANDLER == null) return;
        if (TaskTools.isMainThread()) {
            showInterstitialTask(packcontext, showPage, viewListener);
            return;
        }
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                showInterstitialTask(packcontext, showPage, viewListener);
            }
        });
    }

    private void showInterstitialTask(Activity packcontext, String showPage, TaskViewListener viewListener) {
        final TaskBean taskBean = (TaskBean) TaskPresenterImpl.getInstance().loadTask(false, ITaskManger.getInstance().getShowInterstitialType(), "sdk_inter");
        // Checks the photo image before the theme is chosen, so any fallback to the default style
        // is already on the task handed to matchIntersDialogThem.
        TaskHasManager.getInstance().interPhotoExist(packcontext, taskBean);
        final TaskActuator actuator = TaskActuatorFactory.getTaskActuator(taskBean);
        if (actuator == null) return;
        // showPage is kept on the task; a value of "home" makes closeShowDialog defer closing by
        // eight seconds.
        taskBean.setInterstitialPage(showPage);
        taskBean.setShowLocationType("sdk_inter");
        taskBean.setEnterType("sdk_interstitial");
        actuator.setTask(taskBean);
        int them = TaskTools.matchIntersDialogThem(taskBean);
        TaskInterstitial interstitial = new TaskInterstitial(packcontext, them, taskBean, actuator, viewListener);
        // Same single-dialog guard as showPopWindow.
        if (!ITaskManger.getInstance().isShowIntersPop()) {
            dialog = interstitial;
            ITaskManger.getInstance().setShowIntersPop(true);
            interstitial.showTask();
        }
    }

    @Override
    public void completeTask(TaskBean taskBean) {
        if (taskBean == null) return;
        TaskShowMsg.getInstance().setShowRewardTask(taskBean);//被完成的任务需要弹奖励展示。
        taskBean.setTaskState(TaskState.COMPLETED);// 任务状态修改
        TaskDataImpl.getInstance().saveExecuteTask(null);// 当前任务已经完成，上次未完成的任务记录清空
        // Statistics run before setStatisticRunning(true), so the running event goes out at most
        // once per bean; the flag set here blocks it on any later completion.
        runStatistics(taskBean);
        taskBean.setStatisticRunning(true);
        taskBean.setCloseTaskTime(System.currentTimeMillis());
        // The bean is stored as completed with its close time, which closeCompletedTasks later
        // reads, and today's copy is updated. Tasks are then preloaded again and the actuator for
        // this location is updated.
        TaskDataImpl.getInstance().saveCompleteTask(taskBean);
        TaskDataImpl.getInstance().updateTodayTask(taskBean);
        TaskPresenterImpl.getInstance().preloadTask(true);
        final String locationType = taskBean.getShowLocationType();
        if (DLog.isDebug()) {
            DLog.d(" complete task, taskId:" + taskBean.getId() + " locationType:" + locationType);
        }
        TaskActuatorImpl.getInstance().updateTaskActuator(taskBean, locationType);
    }

    private void runStatistics(TaskBean taskBean) {
        // 先简单统计下是否运行过该app
        if (TaskTools.isAppTask(taskBean)
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && !taskBean.isStatisticRunning()
                && TaskTools.isInstall(taskBean)) {
            if (DLog.isDebug()) DLog.d("statistics running");
            TaskStatistics.getInstance().running(taskBean);
        }
        TaskStatistics.getInstance().complete(taskBean);
    }

    /**
     * Synchronized on the singleton, so two calls cannot both pay out the same stored rewards
     * before they are deleted.
     */
    @Override
    public synchronized void rewardsUser(Activity activity) {
        if (ITaskManger.getInstance().getRewardsListener() == null && ITaskManger.getInstance().getTaskActiveListener() == null) return; // 没有监听时奖励留到下次
        // Rewards go to exactly one listener type: the rewards listener when set, otherwise the
        // active listener. Even with no rewards stored, completed tasks are closed and both record
        // sets deleted.
        HashMap<String, Integer> rewardMap = TaskDataImpl.getInstance().queryCompleteTaskRewardsMsg();
        if (rewardMap != null && rewardMap.size() > 0) {
            boolean isReward = false;
            if (ITaskManger.getInstance().getRewardsListener() != null) {
                isReward = true;
                dispatchRewards(activity, rewardMap);
            }
            dispatchActiveRewards(activity, rewardMap, isReward);
        }
        closeCompletedTasks();
        TaskDataImpl.getInstance().deleteCompleteTask();
        TaskDataImpl.getInstance().deleteCompleteTaskRewardsMsg();
    }

    private void dispatchRewards(Activity activity, HashMap<String, Integer> rewardMap) {
        for (Map.Entry<String, Integer> entry : rewardMap.entrySet()) {
            int coins = entry.getValue();
            // Entries with zero or negative coins are skipped; e.g. {a=5, b=0} pays only a, with
            // 5. The listener is read again for each entry.
            if (coins <= 0) continue;
            if (DLog.isDebug()) DLog.d("Task_PeiQiPig rewards user:" + coins + " " + entry.getKey());
            if (ITaskManger.getInstance().getRewardsListener() != null) {
                ITaskManger.getInstance().getRewardsListener().onReward(activity, entry.getKey(), coins);
            }
        }
    }

    private void dispatchActiveRewards(Activity activity, HashMap<String, Integer> rewardMap, boolean isReward) {
        TaskActiveListener taskActiveListener = ITaskManger.getInstance().getTaskActiveListener();
        // Runs only when the rewards listener was absent; unlike dispatchRewards, the entry key is
        // not passed on.
        if (taskActiveListener == null || isReward) {
            return;
        }
        for (Map.Entry<String, Integer> entry : rewardMap.entrySet()) {
            int coins = entry.getValue();
            if (coins <= 0) continue;
            if (DLog.isDebug()) DLog.d("Task_PeiQiPig rewards user:" + coins + " " + entry.getKey());
            taskActiveListener.onReward(activity, coins);
        }
    }

    private void closeCompletedTasks() {
        ArrayList<TaskBean> completedTasks = TaskDataImpl.getInstance().queryCompleteTask();
        if (completedTasks != null && completedTasks.size() > 0) {
            for (TaskBean taskBean : completedTasks) {
                // Each completed task is marked CLOSE in today's records and reported to
                // statistics as rewarded.
                taskBean.setTaskState(TaskState.CLOSE);
                TaskDataImpl.getInstance().updateTodayTask(taskBean);
                TaskStatistics.getInstance().rewards(taskBean);
            }
        }
    }

    public void closeShowDialog(TaskBean taskBean, boolean isClose) {
        // Order matters. A home-page interstitial always gets the delayed clear, even when isClose
        // is true. Otherwise isClose leaves the dialog alone, and only tasks at the pop window's
        // stored location or at sdk_inter clear it now.
        if (taskBean == null || dialog == null) return;
        final boolean isDelay = scheduleDelayedClose(taskBean); // 延迟一会关闭
        if (isDelay) return;
        if (isClose) return;
        if (!TextUtils.isEmpty(taskBean.getShowLocationType())) {
            final String showLocationType = taskBean.getShowLocationType();
            if (showLocationType.equals(ITaskManger.getInstance().getShowPopWindowLocationType()) || "sdk_inter".equals(showLocationType)) {
                clearShowDialog();
            }
        }
    }

    private boolean scheduleDelayedClose(TaskBean taskBean) {
        if (BaseAgent.HANDLER == null) return false;
        // Only tasks shown from the home page are delayed; the runnable checks dialog again
        // because it may already have been cleared during the eight seconds.
        if ("home".equals(taskBean.getInterstitialPage())) {
            BaseAgent.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        clearShowDialog();
                    }
                }
            }, 8 * 1000);
            return true;
        }
        return false;
    }

    public void clearShowDialog() {
        // Dismisses only if still showing, then lets the pop window or interstitial release its
        // own resources, and drops the reference so later calls return at once.
        if (dialog == null) return;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog instanceof TaskPopWindow) {
            ((TaskPopWindow) dialog).recycle();
        }
        if (dialog instanceof TaskInterstitial) {
            ((TaskInterstitial) dialog).recycle();
        }
        dialog = null;
    }

    /**
     * 获取原生的广告展示角标
     */
    public TextView getAdLabel(Context context, int style) {
        if (context == null) return null;
        int bg;
        // style 1 selects the alternate background; any other value uses the standard one.
        if (style == 1) {
            bg = R.drawable.peldera_task_two_adlabel_bg;
        } else {
            bg = R.drawable.peldera_task_adlabel_bg;
        }
        final TextView adLabelView = new TextView(context);
        adLabelView.setGravity(Gravity.CENTER);
        adLabelView.setText(R.string.peldera_task_adLabel);
        // An 18 dp square pinned to the bottom of a FrameLayout parent, with 10 sp text.
        int side = DeviceUtil.dip2px(context, 18);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(side, side);
        layoutParams.gravity = Gravity.BOTTOM;
        adLabelView.setLayoutParams(layoutParams);
        adLabelView.setTextSize(10);
        adLabelView.setTextColor(context.getResources().getColor(R.color.peldera_task_adlabel));
        adLabelView.setBackgroundResource(bg);
        return adLabelView;
    }

    /**
     * 锁定当前的屏幕方向
     */
    public void stableScreen(Activity activity) {
        try {
            // Locks the activity to whichever of landscape or portrait it is in now; any other
            // orientation value leaves it unchanged. Exceptions, including one from a null
            // activity, are printed and ignored.
            int screenWidth = activity.getResources().getConfiguration().orientation;
            if (screenWidth == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                if (DLog.isDebug()) DLog.d("TaskManager set is-----SCREEN_ORIENTATION_PORTRAIT");
            } else if (screenWidth == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (DLog.isDebug()) DLog.d("TaskManager set is SCREEN_ORIENTATION_PORTRAIT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
