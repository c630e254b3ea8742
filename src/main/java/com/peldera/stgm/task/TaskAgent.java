/*
 * Static facade through which the host game drives the task system. Most entry points return early
 * when TaskTools.isOpenTaskSystem() reports it closed, though the dialog, list, view, window-event
 * and setter methods skip that check. Availability queries parse the control strategy and then ask
 * ITaskManger. Display calls go to TaskManager with BaseAgent.currentActivity or a passed
 * activity. Busy flags kept in the manager singletons, plus the two static flags here, are set
 * while a task surface is up, read by hasBannerTaskData, and cleared by selfOnResume.
 */
package com.peldera.stgm.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.plugin.TaskActiveListener;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskActuatorManager;
import com.peldera.stgm.task.manager.TaskHasManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.manager.TaskParseManager;
import com.peldera.stgm.task.manager.TaskStatisticsManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.OfferModule;
import com.peldera.stgm.task.presenter.TaskCheck;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskShowMsg;
import com.peldera.stgm.utils.DLog;

public class TaskAgent {

    /**
     * isInit flips on each initData call; showHomeInter is set by a "home" interstitial and
     * consumed by the next banner check that reaches it.
     */
    private static boolean isInit, showHomeInter;

    /**
     * 初始化任务数据，再次调用时重置初始化标记
     *
     * @param context
     */
    public static void initData(final Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Calls alternate: the first call initialises and sets the flag, the second only clears
        // it, and the third initialises again. For example, calls 1, 2 and 3 give init, reset,
        // init.
        if (!isInit) {
            isInit = true;
            // Runs off the caller's path through TaskPresenterImpl.submitTask. The stored show
            // task is cleared before initTask so initialisation starts without a previous choice.
            TaskPresenterImpl.submitTask(new Runnable() {
                @Override
                public void run() {
                    TaskDataImpl.getInstance().saveShowTask(null);
                    TaskPresenterImpl.getInstance().initTask();
                }
            });
        } else {
            isInit = false;
        }
    }

    /**
     * 判断是否有任务
     *
     * @param locationType
     */
    public static boolean hasData(int taskStatisticsType, boolean isList, String locationType) {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        // Parsed on every query and before the data check, so the answer reflects the current
        // strategy.
        TaskParseManager.getInstance().parseTaskControlMsg(); //解析任务系统策略
        boolean hasTask = ITaskManger.getInstance().hasData(taskStatisticsType, isList, locationType);
        // Only when no task is available is today's task data refreshed.
        if (!hasTask) {
            TaskDataImpl.getInstance().updateTodayTask();
        }
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasTask + " locationType:" + locationType + " serviceTaskType:" + Constant.taskType);
        }
        return hasTask;
    }

    /**
     * @param taskId
     */
    public static boolean hasData(String taskId) {
        // Uses statistics type 0, no list and location ALL. The result is true only when the
        // system is open, some task is available and the id matches a cached task bean.
        if (!hasData(0, false, TaskShowLocationType.ALL)) {
            return false;
        }
        return TaskDataImpl.getInstance().queryTaskList(taskId) != null;
    }

    /**
     * 执行任务
     *
     * @param context
     */
    public static void executeTask(final Activity context, final String taskId, final String enterType) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        OfferModule.executeTask(context, taskId, enterType);
    }

    /**
     * 展示或关闭任务统计
     *
     * @param type
     * @param taskId
     */
    public static void statisticalEvent(final TaskEventType type, final String taskId) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // An unknown id records nothing.
        TaskBean taskBean = TaskDataImpl.getInstance().queryTaskList(taskId);
        if (taskBean == null) {
            return;
        }
        // A null type matches neither branch, because equals is called on the enum constant, so
        // nothing is recorded.
        if (TaskEventType.CLOSE.equals(type)) {
            TaskStatistics.getInstance().close(taskBean, TaskShowLocationType.ALL);
        } else if (TaskEventType.SHOW.equals(type)) {
            TaskStatistics.getInstance().singleTaskShow(taskBean, TaskShowLocationType.ALL); //Dialog展示数统计
        }
    }

    /**
     * 展示任务Dialog弹窗
     *
     * @param activity
     * @param taskStatisticsType
     * @param enterType
     */
    public static void showTaskByDialog(final Activity activity, final int taskStatisticsType, String enterType) {
        // Defaults the window id to POP_WINDOW.
        showTaskByDialog(activity, taskStatisticsType, enterType, TaskShowLocationType.POP_WINDOW);
    }

    public static void showTaskByDialog(final Activity activity, final int taskStatisticsType, String enterType, String windowId) {
        // The int statistics type is mapped to its string task type before the popup is requested;
        // the last argument to showPopWindow is null.
        String type = TaskStatisticsManager.getInstance().getTaskType(taskStatisticsType);
        TaskManager.getInstance().showPopWindow(activity, type, enterType, windowId, null);
    }

    /**
     * 任务列表
     *
     * @param activity
     * @param taskStatisticsType
     * @param enterType
     */
    public static void showTaskList(final Activity activity, final int taskStatisticsType, String enterType) {
        String type = TaskStatisticsManager.getInstance().getTaskType(taskStatisticsType);
        TaskManager.getInstance().showTaskList(activity, type, enterType);
    }

    /**
     * 显示banner广告
     *
     * @param taskStatisticsType
     */
    public static View getTaskBannerView(int taskStatisticsType, TaskViewListener adsListener) {
        // Uses whatever activity BaseAgent holds at call time rather than one passed by the
        // caller.
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showBanner(activity, taskStatisticsType, adsListener);
    }

    /**
     * 显示原生广告
     *
     * @param adsListener
     */
    public static View getTaskNativeView(TaskViewListener adsListener) {
        Activity activity = BaseAgent.currentActivity;
        return TaskManager.getInstance().showNative(activity, adsListener);
    }

    /**
     * 显示插屏广告，locationType为"home"时标记首页插屏
     *
     * @param locationType
     * @param adsListener
     */
    public static void showTaskInterstitialView(String locationType, TaskViewListener adsListener) {
        Activity activity = BaseAgent.currentActivity;
        // Marks a home interstitial, so the next banner check that gets past the native, detail
        // and earlier checks returns false once.
        if ("home".equals(locationType)) showHomeInter = true;
        TaskManager.getInstance().showInterstitial(activity, locationType, adsListener);
    }

    /**
     * 是否能展示Banner形式的任务
     */
    public static boolean hasBannerTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }

        // Checks run in this order and the first busy one refuses. Each refusal returns before
        // hasData, so no strategy parse or today refresh happens in those cases.
        if (ITaskManger.getInstance().isShowNativeIng()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing native");
            }
            return false;
        }

        if(TaskActuatorManager.getInstance().isShowDetailIng()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showIngDetailIng");
            }
            return false;
        }
        // The flag is cleared only when this check is reached; if an earlier check refuses, it
        // stays set for a later call.
        if(showHomeInter){
            showHomeInter = false;
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, showing home interstitial");
            }
            return false;
        }

        if(ITaskManger.getInstance().isExecuteInterstitial()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false, execute interstitial");
            }
            return false;
        }

        if(TaskActuatorManager.getInstance().isShowBannerRule()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showing showBannerRule");
            }
            return false;
        }

        if(TaskActuatorManager.getInstance().isExecuteSingleTask()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,executeIng showBannerRule");
            }
            return false;
        }
        if(ITaskManger.getInstance().isShowTaskListIng()){
            if (DLog.isDebug()) {
                DLog.d("task hasTask banner false,showTaskListIng");
            }
            return false;
        }
        // The statistics type comes from the show-task type stored for SDK_BANNER. hasData repeats
        // the open check and parses the strategy.
        boolean hasTask = hasData(TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_BANNER), false, TaskShowLocationType.SDK_BANNER);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasTask + ",locationType banner");
        }
        return hasTask;
    }

    /**
     * 是否能展示Native形式的任务
     */
    public static boolean hasNativeTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        // Unlike the banner check, no busy flags are consulted before asking for native data.
        boolean hasTask = hasData(TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_NATIVE), false, TaskShowLocationType.SDK_NATIVE);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasTask + ",locationType:native");
        }
        return hasTask;
    }

    /**
     * 是否能展示Interstitial形式的任务
     */
    public static boolean hasInterstitialTaskData() {
        if (!TaskTools.isOpenTaskSystem()) {
            return false;
        }
        boolean hasTask = hasData(TaskDataImpl.getInstance().getShowTaskType(TaskShowLocationType.SDK_INTERSTITIAL), false, TaskShowLocationType.SDK_INTERSTITIAL);
        if (DLog.isDebug()) {
            DLog.d("task hasTask:" + hasTask + ",locationType:interstitial");
        }
        return hasTask;
    }

    /**
     * 窗口事件统计，事件类型见 TaskWindowEventType:
     * Pre_ShowWindow，//预下载展示
     * Pre_ShowWindow_NoTask，//没有任务展示的次数
     * Pre_ClickClose，//预下载关闭
     * Pre_ClickOffer，//预下载CTA
     * Pre_ClickVideo;//预下载video播放
     *
     * @param eventType: 事件类型
     */
    public static void statisticalWindowEvent(String eventType) {
        // No open-system check; eventType values are the TaskWindowEventType strings.
        TaskStatistics.getInstance().gameWindowEvent(eventType);
    }

    /**
     * 设置积分单位
     *
     * @param coinUnit
     */
    public static void setCoinUnit(String coinUnit) {
        TaskParseManager.getInstance().setCurrencyUnit(coinUnit);
    }

    /**
     * 设置金币比例
     *
     * @param scale
     */
    public static void setCoinCurrency(float scale) {
        TaskParseManager.getInstance().setExchange(scale);
    }

    /**
     * 设置offerwall里面不显示coin
     */
    public static void setOfferNotShowCoins() {
        // Only turns coin display off; nothing here turns it back on.
        ITaskManger.getInstance().setShowCoins(false);
    }

    /**
     * 设置奖励图标
     *
     * @param coinIcon
     */
    public static void setRewardsIcon(String coinIcon) {
        TaskParseManager.getInstance().setRewardsIcon(coinIcon);
    }

    /**
     * 初始默认奖励值
     *
     * @param coinCount
     */
    public static void setRewardsCount(int coinCount) {
        TaskParseManager.getInstance().setRewardsCount(coinCount);
    }

    /**
     * 是否打开奖励弹窗
     *
     * @param openDialog
     */
    public static void isOpenRemindDialog(boolean openDialog) {
        ITaskManger.getInstance().setOpenDialog(openDialog);
    }

    /**
     * 任务奖励回调接口
     *
     * @param rewardsListener
     */
    public static void setRewardsListener(TaskRewardsListener rewardsListener) {
        ITaskManger.getInstance().setRewardsListener(rewardsListener);
    }

    /**
     * 任务激活监听
     *
     * @param taskActiveListener
     */
    public static void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        ITaskManger.getInstance().setTaskActiveListener(taskActiveListener);
    }

    /**
     * @param title:标题
     * @param icon:图标
     * @param desc:描述
     * @param type:类型
     * @param value:默认积分
     */

    public static void setRewards(String title, String icon, String desc, int type, float value) {
        // Caches the rewards message in ITaskManger.
        ITaskManger.getInstance().cacheSpecifyRewardsMsg(title, icon, desc, type, value);
    }

    /**
     * @param title:标题
     * @param imgUrl:图标
     * @param desc:描述
     */
    public static void setTaskListHead(String title, String imgUrl, String desc) {
        ITaskManger.getInstance().setTaskListHead(title, null, imgUrl);
    }

    /**
     * 设置任务完成情况
     *
     * @param packageName: packageName or Tag
     * @param isCompletion:是否完成
     */
    public static void setTaskFinished(String packageName, boolean isCompletion) {
        if (DLog.isDebug()) {
            DLog.d("complete task:" + packageName);
        }
        // packageName may be a package name or a tag; both are passed through unchanged.
        ITaskManger.getInstance().completeSelfAppTask(packageName, isCompletion);
    }

    /**
     * 分享任务：游戏重新启动时更新分享状态
     */
    public static void onRestart() {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share onRestart");
        }

        // Moves a pending share into the restart state by clearing the executing flag and setting
        // the restart flag. When no share is executing, nothing changes.
        if (ITaskManger.getInstance().isExecuteShareTask()) {
            ITaskManger.getInstance().setExecuteShareTask(false);
            ITaskManger.getInstance().setExecuteShareRestart(true);
        }
    }

    /**
     * 每次进入游戏onResume初始化数据
     */
    public static void selfOnResume(final Activity activity) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("Task_PeiQiPig task share selfOnResume");
        }
        // Clears every busy flag that hasBannerTaskData reads except the native-showing one. It
        // then clears dialogs and runs the experience-time check, the user reward and the install
        // check, in that order.
        ITaskManger.getInstance().setExecuteInterstitial(false);
        ITaskManger.getInstance().setExecuteShareTask(false);
        TaskShowMsg.getInstance().setShowRewardTask(null);
        TaskActuatorManager.getInstance().setExecuteSingleTask(false);
        TaskActuatorManager.getInstance().setShowDetailIng(false);
        TaskActuatorManager.getInstance().setShowBannerRule(false);
        ITaskManger.getInstance().setShowTaskListIng(false);
        TaskManager.getInstance().clearShowDialog();
        TaskCheck.getInstance().checkTaskExperienceTime(false);
        TaskManager.getInstance().rewardsUser(activity);
        TaskCheck.getInstance().checkHasInstallTask();
    }

    /**
     * 游戏退出时清理缓存
     *
     * @param context
     */
    public static void onDestroy(Context context) {
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        // Listeners and the out-delay flag are dropped before the stored show task and the start
        // time are reset.
        ITaskManger.getInstance().setTaskActiveListener(null);
        TaskHasManager.getInstance().setOutDelay(false);
        ITaskManger.getInstance().setRewardsListener(null);
        if (!TaskTools.isOpenTaskSystem()) {
            return;
        }
        DLog.d("task onDestroy");
        // A start time of 0 and a null show task leave no state from this session.
        TaskDataImpl.getInstance().saveShowTask(null);
        TaskHasManager.getInstance().setStartAppTime(0L);
    }

}
