/*
 * Keeps process-wide task state in one eagerly created singleton and offers entry points that hand
 * work to the task data, download, presenter, actuator and statistics singletons. setTaskListHead
 * and cacheSpecifyRewardsMsg build values and save them through TaskDataImpl; completeSelfAppTask
 * completes and rewards a task only when its target package is this app's own; hasData first tries
 * preloaded tasks and otherwise asks TaskPresenterImpl. The flags and type strings are read and
 * written through plain accessors with no locking, so each holds whatever the last setter wrote.
 * statisticsIntersPopClose compares its location against the one stored through
 * setShowPopWindowLocationType.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.plugin.TaskActiveListener;
import com.peldera.stgm.task.TaskRewardsListener;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.model.TaskStatistics;
import com.peldera.stgm.task.presenter.TaskActuatorImpl;
import com.peldera.stgm.task.presenter.TaskHasImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskBranchIndex;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Task Task Interface Manager
 */
public class ITaskManger {
    /**
     * Created when the class is initialised, so getInstance never returns null and every caller
     * shares the fields below.
     */
    private final static ITaskManger instance = new ITaskManger();
    /**
     * Starts as "allTask", the same starting value as the list, banner, native and interstitial
     * source strings below.
     */
    private String showPopWindowType = "allTask";
    private String showPopWindowLocationType = ""; // Location type of the shown pop-up window
    private boolean showIntersPop = false; // Whether the interstitial pop-up is currently shown
    private boolean showTaskListIng = false; // Whether the offer wall is currently shown
    private String showTaskListType = "allTask"; // Data source of the shown offer wall
    private String showTaskListEnterType = "offer"; // Entry type of the shown offer wall
    private boolean existTemplate = false; // Whether the template exists
    private boolean showInterstitial = false; // Whether the interstitial has been displayed

    private String copyEnterType;//Copy enter button type
    private String copyLocationType;//Copy enter positioning type

    private boolean showCoins = true; // Whether to display rewards coins
    private boolean executeInterstitial = false; //Whether to execute interstitial tasks
    private boolean showNativeIng = false; // Whether the native is currently shown
    private boolean openDialog = true;
    private String showBannerType = "allTask"; // The task source currently displayed by Banner
    private String shownNativeType = "allTask"; // The task source currently displayed by Native
    private String showInterstitialType = "allTask"; // The task source currently displayed by Interstitial
    /**
     * Starts at 50 and changes only through setMaxTaskDaily.
     */
    private int maxTaskDaily = 50;

    private ITaskManger() {
    }

    public static ITaskManger getInstance() {
        return instance;
    }

    /**
     * Set the list page head
     *
     * @param title：    Page title
     * @param color：    Page background color
     * @param imgUrl：Page background image URL
     */
    public void setTaskListHead(String title, String color, String imgUrl) {
        HashMap<String, String> map = new HashMap<>(1);

        // Constant.pubid is read at call time, so it must be set before this method runs for the
        // customised image to be chosen.
        String customization = Constant.pubid;

        // If you have a custom pubid, you need to match background images based on the customized identifier
        if (!TextUtils.isEmpty(customization) && !TextUtils.isEmpty(imgUrl)) {
            // Only the first underscore counts: for "head_bg.png" the index is 4, and "_" plus the
            // pubid is inserted there through TaskTools.insertStrToStr; a URL with no underscore
            // is kept unchanged.
            int index = imgUrl.indexOf("_");

            if (index != -1) {
                imgUrl = TaskTools.insertStrToStr(imgUrl, "_" + customization, index);
            }
        }

        // The image key is written even when imgUrl is null or empty, so the saved map always has
        // it, while title and color below get defaults instead.
        map.put("backgroudimg", imgUrl);

        if (!TextUtils.isEmpty(imgUrl)) {
            // Only a non-empty address, after any pubid insertion, is downloaded, so the
            // customised image is the one fetched.
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }

        if (!TextUtils.isEmpty(title)) {
            map.put("headTitle", title);
        } else {
            // An empty or null title falls back to the language-matched title from
            // TaskLanguageManager.
            map.put("headTitle", TaskLanguageManager.getInstance().matchTaskTitleLang());
        }
        if (!TextUtils.isEmpty(color)) {
            map.put("backgroudColor", color);
        } else {
            // An empty or null color falls back to a fixed color value.
            map.put("backgroudColor", "#DC2625");
        }

        // Preserve and update the head data of the offer wall
        TaskDataImpl.getInstance().saveTaskListHeadMsg(map);
    }

    /**
     * Cache designated app rewards settings
     *
     * @param id：    mission_id
     * rewardsName：The name of the rewards in the task
     * rewardsIcon：Reward icon
     * rewardsCount：The number of rewards corresponding to different branches under the task
     * rewardsRate：The rate of rewards corresponding to different branches under tasks
     */
    public void cacheSpecifyRewardsMsg(String id, String rewardsName, String rewardsIcon, int rewardsCount, float rewardsRate) {
        // Without an id nothing can be matched or saved, so the call does nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        // The new task holds only the id and a content bean carrying the branch list; it replaces
        // any stored task with the same id below, so the other content fields of that stored task
        // are not carried over.
        TaskBean targetTaskMsg = new TaskBean();
        targetTaskMsg.setId(id);
        ArrayList<TaskBranchBean> targetTaskBranchMsgList = new ArrayList<>();
        TaskBranchBean targetTaskBranchMsg = new TaskBranchBean();

        // Read the rewards settings data of the specified task
        ArrayList<TaskBean> taskData = TaskDataImpl.getInstance().querySpecifyRewardsTaskMsg();

        // Indexes the stored tasks by id for the existence check; a null map is handled like an id
        // that is not stored.
        HashMap<String, TaskBean> taskMap = TaskTools.getTaskIdMap(taskData);

        if (taskMap != null && taskMap.containsKey(id)) {
            // An existing task without branches keeps an empty branch list and starts at the first branch
            TaskBean taskBean = taskMap.get(id);
            TaskContentBean taskContentBean = taskBean.getTaskContent();

            if (taskContentBean != null) {
                ArrayList<TaskBranchBean> taskBranchBeans = taskContentBean.getTaskBranch();
                if (taskBranchBeans != null && taskBranchBeans.size() > 0) {

                    List<TaskBranchIndex> branchIndices = new ArrayList<>();

                    // Collects the index of every stored branch so a free slot can be picked.
                    for (TaskBranchBean taskBranchBean : taskBranchBeans) {
                        branchIndices.add(taskBranchBean.getBranchIndex());
                    }

                    // Process settings for different branches under a task
                    if (!branchIndices.contains(TaskBranchIndex.INDEX_TWO)) {
                        // Example: stored branches [INDEX_ONE] give the new branch INDEX_TWO, and
                        // [INDEX_ONE, INDEX_TWO] give INDEX_THREE.
                        targetTaskBranchMsg.setBranchIndex(TaskBranchIndex.INDEX_TWO);
                    } else if (!branchIndices.contains(TaskBranchIndex.INDEX_THREE)) {
                        targetTaskBranchMsg.setBranchIndex(TaskBranchIndex.INDEX_THREE);
                    }
                    // The stored list itself is reused and the new branch is appended to it, so
                    // earlier branches and their rewards are kept.
                    targetTaskBranchMsgList = taskBranchBeans;
                }
            }
        }

        // A new id, or a stored one with no content or no branches, gets INDEX_ONE and a list
        // holding only this branch.
        if (taskMap == null || !taskMap.containsKey(id) || targetTaskBranchMsgList.isEmpty()) {
            targetTaskMsg.setId(id);
            targetTaskBranchMsg.setBranchIndex(TaskBranchIndex.INDEX_ONE);
        }

        // The four reward values are copied as given, with no range check, whichever branch was
        // chosen.
        targetTaskBranchMsg.setRewardsName(rewardsName);
        targetTaskBranchMsg.setRewardsRate(rewardsRate);
        targetTaskBranchMsg.setRewardsCount(rewardsCount);
        targetTaskBranchMsg.setRewardsIcon(rewardsIcon);

        targetTaskBranchMsgList.add(targetTaskBranchMsg);

        TaskContentBean targetTaskContentBean = new TaskContentBean();

        targetTaskContentBean.setTaskBranch(targetTaskBranchMsgList);

        targetTaskMsg.setTaskContentBean(targetTaskContentBean);

        if (taskData != null && taskData.size() > 0) {
            // Removes the first stored task with this id so the save holds one entry per id; the
            // break is needed because removing from an ArrayList inside a for-each and then
            // continuing would throw ConcurrentModificationException.
            for (TaskBean task : taskData) {
                if (id.equals(task.getId())) {// If there are already duplicate settings for tasks
                    taskData.remove(task);
                    break;
                }
            }
        } else {
            // A null or empty stored list is replaced by a fresh one before the new task is added.
            taskData = new ArrayList<>();
        }

        taskData.add(targetTaskMsg);

        // The whole list is written back, so one call rewrites every stored rewards setting, not
        // just this id.
        TaskDataImpl.getInstance().saveSpecifyRewardsTaskMsg(taskData);
    }

    /**
     * Complete the task of this app
     *
     * @param id:         task mission_id
     * @param isComplete: Whether the task is completed
     */
    public void completeSelfAppTask(String id, boolean isComplete) {
        // Goes on only for a confirmed completion with a non-empty id, and only once AppStart.mApp
        // is available to supply the package name.
        if (TextUtils.isEmpty(id) || !isComplete || AppStart.mApp == null) return;

        // The task is looked up among today's tasks only.
        ArrayList<TaskBean> todayData = TaskDataImpl.getInstance().queryTodayTask();
        TaskBean targetTaskBean = TaskDataImpl.getInstance().queryTask(todayData, id);

        // Stops unless the task is verified by app and not yet complete, so a task already
        // completed is not rewarded again through this path.
        if (!TaskTools.isVerificationByApp(targetTaskBean) || TaskTools.isCompleteTask(targetTaskBean)) return;

        String targetPkg = TaskTools.getTaskPkg(targetTaskBean);

        if (TextUtils.isEmpty(targetPkg)) return;

        String pkg = AppStart.mApp.getPackageName();

        // Completion and reward happen only when the task targets this app's own package; the task
        // is marked complete before the user is rewarded with the current activity.
        if (targetPkg.equals(pkg)) {
            TaskManager.getInstance().completeTask(targetTaskBean);
            TaskManager.getInstance().rewardsUser(BaseAgent.currentActivity);
        }

    }

    /**
     * Check task existence
     *
     * @param taskStatisticsType: Index used to look up the task type
     * @param isList：Whether the task request is single or all
     * @param locationType：Location type of the request
     */
    public boolean hasData(int taskStatisticsType, boolean isList, String locationType) {
        // Turns the numeric statistics index into the task type string used by every lookup below.
        String taskType = TaskStatisticsManager.getInstance().getTaskType(taskStatisticsType);

        if (DLog.isDebug()) {
            DLog.d("task hasTask,locationType:" + locationType + " taskType:" + taskType);
        }

        // Use the preloaded task while the cache date is valid and the delay time has passed
        if (!TaskTools.exchangeDate() && hasPreloadTask(locationType, isList, taskType)
                && TaskHasManager.getInstance().outDelayTime()) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask true, preload task!");
            }
            return true;
        }
        // Any case the preload path does not accept falls back to the presenter's own check.
        return TaskPresenterImpl.getInstance().hasTask(isList, taskType, locationType);
    }

    private boolean hasPreloadTask(String locationType, boolean isList, String taskType) {
        // Without the template no preloaded task counts, whatever is cached.
        if (!TaskHasImpl.getInstance().templateExist()) {
            if (DLog.isDebug())
                DLog.d("task hasTask false,because template not exist");

            // If the template does not exist need to synchronize and download the template
            TaskDownloadImpl.getInstance().downloadTemplate();
            // Returning false here sends hasData on to TaskPresenterImpl.hasTask.
            return false;
        }
        // A list request needs at least one uncompleted preloaded task; a single request needs one
        // preloaded task object.
        if (isList) {
            return hasUncompletedPreloadTask(locationType, taskType);
        }
        return hasSinglePreloadTask(locationType, taskType);
    }

    private boolean hasUncompletedPreloadTask(String locationType, String taskType) {
        // Asks for the preloaded list; loadTask returns an Object, so its kind is checked below.
        Object object = TaskPresenterImpl.getInstance().loadTask(true, taskType, locationType);
        if (object == null) {
            if (DLog.isDebug()) {
                DLog.d("task hasTask:false, not have preload task! locationType:" + locationType);
            }
            return false;
        }
        ArrayList<TaskBean> taskBeans;
        try {
            // A result that is not an ArrayList throws ClassCastException, which is caught and
            // counted as no task.
            taskBeans = (ArrayList<TaskBean>) object;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Returns true at the first task not yet complete; an empty list, or one where every task
        // is complete, ends in false.
        if (taskBeans.size() > 0) {
            for (TaskBean taskBean : taskBeans) {
                if (!TaskTools.isCompleteTask(taskBean)) {
                    return true;
                }
            }
        }
        if (DLog.isDebug()) {
            DLog.d("task hasTask:false, task is all complete! locationType:" + locationType);
        }
        return false;
    }

    private boolean hasSinglePreloadTask(String locationType, String taskType) {
        try {
            Object object = TaskPresenterImpl.getInstance().loadTask(false, taskType, locationType);
            // Only a TaskBean counts as a single preloaded task; any other object, null, or an
            // exception from loadTask ends in false.
            if (object != null && object instanceof TaskBean) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DLog.isDebug()) {
            DLog.d("task hasTask:false, not have preload task! locationType:" + locationType);
        }
        return false;
    }

    /**
     * Statistical interstitial pop-up window closure
     *
     * @param locationType：type positioning
     */
    public void statisticsIntersPopClose(String locationType) {

        if (DLog.isDebug()) {
            DLog.d("statisticsIntersPopClose:" + locationType);
        }

        // Nothing is reported while a single task is executing or when no location is given.
        if (TaskActuatorManager.getInstance().isExecuteSingleTask() || TextUtils.isEmpty(locationType)) {
            return;
        }

        // "sdk_inter" is always reported; any other location only when it equals the one stored by
        // setShowPopWindowLocationType, so closes of other pop-ups are ignored.
        if ("sdk_inter".equals(locationType) || locationType.equals(getShowPopWindowLocationType())) {
            TaskActuator taskActuator = TaskActuatorImpl.getInstance().queryTaskActuator(locationType);

            // A location with no actuator, or an actuator with no task, reports nothing.
            if (taskActuator == null) return;

            TaskBean targetTaskBean = taskActuator.getTask();

            if (targetTaskBean != null) {
                TaskStatistics.getInstance().close(targetTaskBean, locationType);
            }
        }
    }

    public String getShowPopWindowType() {
        return showPopWindowType;
    }

    public void setShowPopWindowType(String showPopWindowType) {
        this.showPopWindowType = showPopWindowType;
    }

    public String getShowPopWindowLocationType() {
        return showPopWindowLocationType;
    }

    public void setShowPopWindowLocationType(String showPopWindowLocationType) {
        this.showPopWindowLocationType = showPopWindowLocationType;
    }

    public boolean isShowIntersPop() {
        return showIntersPop;
    }

    public void setShowIntersPop(boolean showIntersPop) {
        this.showIntersPop = showIntersPop;
    }

    public boolean isShowTaskListIng() {
        return showTaskListIng;
    }

    public void setShowTaskListIng(boolean showTaskListIng) {
        this.showTaskListIng = showTaskListIng;
    }

    public String getShowTaskListType() {
        return showTaskListType;
    }

    public void setShowTaskListType(String showTaskListType) {
        this.showTaskListType = showTaskListType;
    }

    public String getShowTaskListEnterType() {
        return showTaskListEnterType;
    }

    public void setShowTaskListEnterType(String showTaskListEnterType) {
        this.showTaskListEnterType = showTaskListEnterType;
    }

    public String getCopyEnterType() {
        return copyEnterType;
    }

    public void setCopyEnterType(String copyEnterType) {
        this.copyEnterType = copyEnterType;
    }

    public String getCopyLocationType() {
        return copyLocationType;
    }

    public void setCopyLocationType(String copyLocationType) {
        this.copyLocationType = copyLocationType;
    }

    public boolean isExecuteInterstitial() {
        return executeInterstitial;
    }

    public void setExecuteInterstitial(boolean executeInterstitial) {
        this.executeInterstitial = executeInterstitial;
    }

    /**
     * Plain flags with no logic here; they start false and hold the last value set.
     */
    private boolean executeShareRestart;
    private boolean executeShareTask;

    public boolean isExecuteShareRestart() {
        return executeShareRestart;
    }

    public void setExecuteShareRestart(boolean executeShareRestart) {
        this.executeShareRestart = executeShareRestart;
    }

    public boolean isExecuteShareTask() {
        return executeShareTask;
    }

    public void setExecuteShareTask(boolean executeShareTask) {
        this.executeShareTask = executeShareTask;
    }

    /**
     * Both listeners stay referenced by this singleton until replaced, and are null until set.
     */
    private TaskRewardsListener rewardsListener;
    private TaskActiveListener taskActiveListener;

    public TaskRewardsListener getRewardsListener() {
        return rewardsListener;
    }

    public void setRewardsListener(TaskRewardsListener rewardsListener) {
        this.rewardsListener = rewardsListener;
    }

    public TaskActiveListener getTaskActiveListener() {
        return taskActiveListener;
    }

    public void setTaskActiveListener(TaskActiveListener taskActiveListener) {
        this.taskActiveListener = taskActiveListener;
    }

    public boolean isShowCoins() {
        return showCoins;
    }

    public void setShowCoins(boolean showCoins) {
        this.showCoins = showCoins;
    }

    public boolean isShowInterstitial() {
        return showInterstitial;
    }

    public void setShowInterstitial(boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    public boolean isShowNativeIng() {
        return showNativeIng;
    }

    public void setShowNativeIng(boolean showNativeIng) {
        this.showNativeIng = showNativeIng;
    }

    public boolean isExistTemplate() {
        return existTemplate;
    }

    public void setExistTemplate(boolean existTemplate) {
        this.existTemplate = existTemplate;
    }

    public boolean isOpenDialog() {
        return openDialog;
    }

    public void setOpenDialog(boolean openDialog) {
        this.openDialog = openDialog;
    }

    public String getShowBannerType() {
        return showBannerType;
    }

    public void setShowBannerType(String showBannerType) {
        this.showBannerType = showBannerType;
    }

    public String getShownNativeType() {
        return shownNativeType;
    }

    public void setShownNativeType(String shownNativeType) {
        this.shownNativeType = shownNativeType;
    }

    public String getShowInterstitialType() {
        return showInterstitialType;
    }

    public void setShowInterstitialType(String showInterstitialType) {
        this.showInterstitialType = showInterstitialType;
    }

    public int getMaxTaskDaily() {
        return maxTaskDaily;
    }

    public void setMaxTaskDaily(int maxTaskDaily) {
        this.maxTaskDaily = maxTaskDaily;
    }
}
