/*
 * Keeps the task module's state in one shared instance. The day's task list and the actuator map
 * live only in memory. The full task list and persona are kept both in memory and in
 * AppStart.cache. The control message, show list, list header, completed tasks, reward totals,
 * executing, install and specify-reward tasks are kept in the cache, each under a fixed string
 * key. updateTodayTask ties the two lists together: on a date change it first folds the day's list
 * into the full list, then picks a new day's list from the active tasks, capped by the daily
 * maximum taken from the control message. Merging and selection are delegated to TaskDataManager.
 * Cache reads type-check the stored object and return null when it is absent or of another type.
 */
package com.peldera.stgm.task.model;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.actuator.TaskActuator;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.bean.TaskPersonaBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskDataManager;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.presenter.TaskActiveImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.ACache;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 任务数据处理
 */
public class TaskDataImpl {


    /**
     * 缓存，展示的任务数据，key :list
     */
    private static final String SHOW_TASK_KEY = "showTaskKey";

    /**
     * 缓存，任务控制消息
     */
    private static final String CONTROL_KEY = "controlKey";

    /**
     * 缓存，完整的任务列表
     */
    private static final String TOTAL_CACHE_TASK_KEY = "totalCacheTaskKey";

    /**
     * 缓存，指定奖励点的任务
     */
    private static final String SPECIFY_REWARDS_TASK_KEY = "specifyRewardsTaskKey";

    /**
     * 任务列表头部信息
     */
    private static final String TASK_LIST_HEAD_KEY = "taskListHeadKey";

    /**
     * 完成的任务
     */
    private static final String COMPLETE_TASK_KEY = "completeTaskKey";

    /**
     * 完成的任务的奖励信息
     */
    private static final String COMPLETE_TASK_REWARDS_MSG = "completeTaskRewardsMsg";

    /**
     * 执行中的任务
     */
    private static final String EXECUTE_TASK_KEYS = "executeTask";

    /**
     * 待安装的任务
     */
    private static final String INSTALL_TASK_KEYS = "installTask";

    /**
     * 任务身份
     */
    private static final String TASK_PERSONA_KEY = "taskPersonaKey";


    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final TaskDataImpl instance = new TaskDataImpl();


    /**
     * 当日任务列表
     */
    private ArrayList<TaskBean> todayTaskList;

    /**
     * 当前完整的任务列表
     */
    private ArrayList<TaskBean> totalCacheTaskList;

    /**
     * 当前任务身份
     */
    private TaskPersonaBean taskPersonaBean;

    /**
     * Actuators keyed by location type, held only in memory and created lazily on the first save.
     */
    private HashMap<String, TaskActuator> actuatorTaskMap;


    private TaskDataImpl() {
    }

    public static TaskDataImpl getInstance() {
        return instance;
    }

    /**
     * 总的任务列表保存到本地
     */
    private void saveTotalCacheTask(ArrayList<TaskBean> totalList) {
        // With no cache, neither the memory field nor the cache entry is updated.
        if (AppStart.cache == null) return;
        if (DLog.isDebug() && totalList != null)
            DLog.d("save total taskList:" + totalList.size());
        // The memory copy is set first so that queryTotalCacheTask can serve it without reading
        // the cache.
        totalCacheTaskList = totalList;
        AppStart.cache.putObject(TOTAL_CACHE_TASK_KEY, totalList);
    }

    /**
     * TaskDataManager merges the new list into the stored full list, also given the day's list and
     * the isCover flag, and the result replaces both the memory and the cached copy.
     */
    public void updateTotalCacheTask(ArrayList<TaskBean> newList, boolean isCover) {
        ArrayList<TaskBean> todayList = queryTodayTask();
        ArrayList<TaskBean> totalList = queryTotalCacheTask();
        totalList = TaskDataManager.getInstance().updateTotalCacheTask(newList, totalList, todayList, isCover);
        saveTotalCacheTask(totalList);
    }


    private ArrayList<TaskBean> queryTotalCacheTask() {
        // An in-memory list is returned only when it is non-empty; an empty one falls back to the
        // cache read.
        if (totalCacheTaskList != null && totalCacheTaskList.size() > 0) return totalCacheTaskList;
        Object o = AppStart.cache.getObject(TOTAL_CACHE_TASK_KEY);
        ArrayList<TaskBean> totalList = null;
        // Only the outer type is checked; the element types are not verified by this cast.
        if (o != null && o instanceof ArrayList) {
            try {
                totalList = (ArrayList<TaskBean>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return totalList;
    }

    /**
     * 当日任务列表保存到内存
     */
    private void saveTodayTask(ArrayList<TaskBean> mTodayTaskList) {
        // The day's list is kept in memory only and is never written to the cache, so after a
        // restart queryTodayTask returns null until this runs again.
        if (AppStart.cache == null) return;
        todayTaskList = mTodayTaskList;
        if (DLog.isDebug() && mTodayTaskList != null)
            DLog.d("task mTodayTaskList:" + mTodayTaskList.size());
    }

    /**
     * 更新当日任务列表
     */
    public void updateTodayTask() {

        if (DLog.isDebug()) DLog.d("task updateTodayTask()");

        ArrayList<TaskBean> mTodayTaskList = queryTodayTask();

        // On a date change, the previous day's list is merged into the full list with isCover
        // false before a new day's list is chosen, so that day's task states are not lost.
        if (TaskTools.exchangeDate()) updateTotalCacheTask(mTodayTaskList, false);
        ArrayList<TaskBean> totalCacheTaskList = null;
        boolean hasData = mTodayTaskList != null && mTodayTaskList.size() > 0;
        // A candidate pool is built only when the day's list is empty, the date changed, or
        // TaskDataManager reports an initial update; otherwise null is passed as the pool
        // alongside the current day's list.
        if (!hasData || TaskTools.exchangeDate() || TaskDataManager.getInstance().isInitUpdate()) {
            totalCacheTaskList = queryTotalCacheTask();
            totalCacheTaskList = filterActiveTasks(totalCacheTaskList);
        }

        // A control message, whenever present, overrides the default daily maximum, even if its
        // value is zero.
        int maxTask = ITaskManger.getInstance().getMaxTaskDaily();
        TaskControlBean controlBean = queryTaskControlMsg();
        if (controlBean != null) {
            maxTask = controlBean.getTaskMaxDaily();
        }

        // Whatever TaskDataManager returns becomes the new day's list, including null.
        totalCacheTaskList = TaskDataManager.getInstance().updateTodayTask(totalCacheTaskList, mTodayTaskList, maxTask);
        saveTodayTask(totalCacheTaskList);
    }

    /**
     * 同步更新任务信息
     */
    public void updateTodayTask(TaskBean task) {
        if (DLog.isDebug()) DLog.d("task updateTodayTask(TaskBean task)");

        // Only a task whose id is already in the day's list is replaced; unknown ids and a null
        // task are ignored.
        if (task == null) return;
        ArrayList<TaskBean> list = queryTodayTask();
        HashMap<String, TaskBean> map = TaskTools.getTaskIdMap(list);
        if (map == null) return;

        String taskId = task.getId();
        if (map.containsKey(taskId)) {
            TaskBean oldTask = map.get(taskId);
            // The old instance is removed and the new one is appended, so the replaced task moves
            // to the end of the list.
            list.remove(oldTask);
            list.add(task);
            saveTodayTask(list);

            ArrayList<TaskBean> totalList = queryTotalCacheTask();
            if (totalList != null) {
                // This removes the instance found in the day's list, so the full list changes only
                // if it holds an element equal to it by TaskBean.equals. When the full list comes
                // from memory, this edits that same list in place.
                totalList.remove(oldTask);
                totalList.add(task);
            }
            // The updated day's list is then merged into the full list and saved to the cache.
            updateTotalCacheTask(list, false);
        }
    }

    /**
     * 在list中替换某个task
     */
    private ArrayList<TaskBean> replaceTaskInList(ArrayList<TaskBean> list, TaskBean task) {
        // Returns the same list, edited in place. It returns null for a null list or task, and the
        // list unchanged when the id is absent.
        if (list == null || task == null) return null;
        HashMap<String, TaskBean> map = TaskTools.getTaskIdMap(list);
        if (map == null) return null;
        String taskId = task.getId();
        if (map.containsKey(taskId)) {
            TaskBean oldTask = map.get(taskId);
            list.remove(oldTask);
            list.add(task);
        }
        return list;
    }

    /**
     * 查询当日任务列表
     */
    public ArrayList<TaskBean> queryTodayTask() {
        // Returns the live memory list, not a copy, so callers that edit it change the shared
        // state.
        return todayTaskList;
    }


    /**
     * 有多组数据时需用该方法存入
     */
    public void saveShowTask(HashMap<String, Object> map) {
        if (AppStart.cache == null) return;
        // The whole map replaces whatever was stored under the show key before.
        AppStart.cache.putObject(SHOW_TASK_KEY, map);
    }

    /**
     * 有多组数据时需用该方法提取，数据存放在{@link #SHOW_TASK_KEY}下
     */
    public Object queryShowTask(String key) {
        // An empty key returns null before the cache is read.
        if (TextUtils.isEmpty(key)) return null;
        HashMap<String, Object> map = null;

        if (AppStart.cache != null) {
            Object o = AppStart.cache.getObject(SHOW_TASK_KEY);
            try {
                if (o instanceof HashMap) {
                    map = (HashMap<String, Object>) o;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        if (map != null && map.containsKey(key))
            return map.get(key);
        return null;
    }

    /**
     * 更新缓存中展示的任务
     */
    public void updateShowTask(TaskBean task) {
        if (AppStart.cache == null) return;
        Object o = AppStart.cache.getObject(SHOW_TASK_KEY);
        HashMap<String, Object> map = null;
        if (o == null || !(o instanceof HashMap)) return;
        try {
            map = (HashMap<String, Object>) o;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }

        // Acts only when a cached show map exists, is non-empty and holds a "list" entry.
        if (map.size() <= 0 || !map.containsKey("list")) return;
        ArrayList<TaskBean> list = null;
        // Reads the cache again through queryShowTask instead of taking "list" from the map
        // already loaded.
        Object o1 = queryShowTask("list");
        if (o1 != null && o1 instanceof ArrayList) {
            try {
                list = (ArrayList<TaskBean>) o1;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (list != null) {
            // The map is written back even when the id was not found. With a null task,
            // replaceTaskInList returns null and the "list" entry is saved as null.
            list = replaceTaskInList(list, task);
            map.put("list", list);
            saveShowTask(map);
        }
    }

    /**
     * 将任务数据绑定到操控器内。
     */
    public void saveActuatorTask(String locationType, TaskActuator actuator) {
        // Saving again for the same location type replaces the earlier actuator.
        if (actuatorTaskMap == null) actuatorTaskMap = new HashMap<String, TaskActuator>(6);
        actuatorTaskMap.put(locationType, actuator);
    }

    /**
     * 从操控器中获取任务信息。
     */
    public TaskActuator queryActuatorTask(String locationType) {
        return actuatorTaskMap != null && actuatorTaskMap.size() > 0 ? actuatorTaskMap.get(locationType) : null;
    }

    /**
     * 保存任务控制消息
     */
    public void saveTaskControlMsg(TaskControlBean controlBean) {
        if (AppStart.cache == null) return;
        AppStart.cache.putObject(CONTROL_KEY, controlBean);
    }

    /**
     * query controlBean，查询任务控制消息
     */
    public TaskControlBean queryTaskControlMsg() {
        try {
            // Any exception, including a missing cache or a wrong stored type, is logged and
            // turned into a null result.
            return (TaskControlBean) AppStart.cache.getObject(CONTROL_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 过滤掉不活跃的任务，当日已完成的任务保留
     */
    private ArrayList<TaskBean> filterActiveTasks(ArrayList<TaskBean> list) {
        // Null or empty input gives null rather than an empty list.
        if (list == null || list.size() == 0)
            return null;
        ArrayList<TaskBean> newList;
        int len = list.size();
        newList = new ArrayList<TaskBean>(len);
        for (int i = 0; i < len; i++) {
            TaskBean task = list.get(i);
            // Keeps non-null tasks that TaskActiveImpl treats as active for their current state,
            // or that TaskTools reports as completed today, in their original order.
            if (task != null && (TaskActiveImpl.getInstance().activeTask(task, task.getTaskState()) || TaskTools.isCompleteToday(task)))
                newList.add(task);
        }
        return newList;
    }

    /**
     * 解析拼接前端所需json
     */
    public String packageTask(boolean packageTheme, Object theme) {
        // A fresh parser is made for each call and handed to TaskDataManager, which builds the
        // json.
        TaskParseImpl taskParse = new TaskParseImpl();
        return TaskDataManager.getInstance().packageTask(taskParse, packageTheme, theme);
    }

    /**
     * 查询展示任务列表中的某个任务
     *
     * @param taskId 任务id
     */
    public TaskBean queryTaskList(String taskId) {
        // Loads the "list" entry of the current show list type through TaskPresenterImpl. A
        // non-list result leaves list null when it is passed to queryTask.
        Object o = TaskPresenterImpl.getInstance().loadTask(true, ITaskManger.getInstance().getShowTaskListType(), "list");

        ArrayList<TaskBean> list = null;
        if (o != null && o instanceof ArrayList) {
            try {
                list = (ArrayList<TaskBean>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return null;
            }
        }
        return queryTask(list, taskId);
    }


    /**
     * query task<p/>
     * <p/>
     * 查询该列表下的任务
     */
    public TaskBean queryTask(ArrayList<TaskBean> list, String taskId) {
        // The id map is rebuilt on every call; a null map or a missing id gives null.
        HashMap<String, TaskBean> map = TaskTools.getTaskIdMap(list);
        if (map == null)
            return null;
        if (map.containsKey(taskId)) {
            return map.get(taskId);
        }
        return null;
    }


    /**
     * 保存任务列表头部的信息
     */
    public void saveTaskListHeadMsg(HashMap<String, String> head) {
        if (AppStart.cache == null) return;
        AppStart.cache.putObject(TASK_LIST_HEAD_KEY, head);
    }

    /**
     * 查询任务列表头部的信息
     */
    public HashMap<String, String> queryTaskListHeadMsg() {
        try {
            // The stored map's key and value types are not checked by this cast; other failures
            // are logged and null is returned.
            return (HashMap<String, String>) AppStart.cache.getObject(TASK_LIST_HEAD_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载操控器中的任务数据
     */
    public String loadShowTaskData(String locationType) {
        // Works only for a location that an actuator was saved for through saveActuatorTask;
        // otherwise it returns null.
        TaskActuator actuator = getInstance().queryActuatorTask(locationType);
        if (actuator == null) return null;
        TaskBean task = actuator.getTask();
        // Sets the location on the actuator's own task object, so the change persists in the
        // actuator.
        task.setShowLocationType(locationType);
        // For the interstitial location, TaskManager's closeShowDialog is called with the task
        // before the json is built.
        if ("sdk_inter".equals(locationType)) {
            TaskManager.getInstance().closeShowDialog(task, true);
        }

        if (DLog.isDebug())
            DLog.d("TaskDataImpl load task data，taskId:" + task.getId() + " locationType:" + locationType);
        return TaskPresenterImpl.getInstance().packageTask(false, task);
    }


    /**
     * 保存某个任务，说明用户已经完成该任务
     */
    public void saveCompleteTask(TaskBean task) {
        if (AppStart.cache == null) return;
        ArrayList<TaskBean> list = queryCompleteTask();
        if (list == null)
            list = new ArrayList<TaskBean>(5);
        // Appends without checking for an existing entry, so completing the same task twice stores
        // it twice.
        list.add(task);

        // The reward totals are updated before the completed list is written.
        saveCompleteTaskRewards(task);
        AppStart.cache.putObject(COMPLETE_TASK_KEY, list);
    }


    /**
     * 累计保存完成任务各个奖励点的奖励数量
     */
    private void saveCompleteTaskRewards(TaskBean task) {
        // Adds this task's reward count to a running total per reward name. For example, a stored
        // {"coin": 5} plus a count of 3 on a "coin" branch becomes {"coin": 8}.
        ACache cache = AppStart.cache;
        if (cache == null) return;
        HashMap<String, Integer> map = null;
        Object o = cache.getObject(COMPLETE_TASK_REWARDS_MSG);
        if (o != null && o instanceof HashMap) {
            try {
                map = (HashMap<String, Integer>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        if (map == null)
            map = new HashMap<String, Integer>(5);
        TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
        // When the task has no current branch, no totals are written.
        if (branch == null) return;
        String rewardsType = branch.getRewardsName();
        // The count comes from TaskTools and depends on the task, its branch and the current
        // control message.
        int count = TaskTools.calculateRewardsCount(task, branch, getInstance().queryTaskControlMsg());

        if (map.size() > 0 && map.containsKey(rewardsType)) {
            // A reward name that is already present is summed; a new name starts at this task's
            // count.
            map.put(rewardsType, map.get(rewardsType) + count);
        } else {
            map.put(rewardsType, count);
        }
        cache.putObject(COMPLETE_TASK_REWARDS_MSG, map);
        if (DLog.isDebug()) DLog.d("task saveCompleteTaskRewardsMsg count:" + count);
    }


    /**
     * 查询这次所有完成任务的奖励点数量
     */
    public HashMap<String, Integer> queryCompleteTaskRewardsMsg() {
        ACache cache = AppStart.cache;
        if (cache == null) return null;
        Object o = cache.getObject(COMPLETE_TASK_REWARDS_MSG);
        HashMap<String, Integer> map = null;
        if (o != null && o instanceof HashMap) {
            try {
                map = (HashMap<String, Integer>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 删除完成任务的奖励次数统计
     */
    public void deleteCompleteTaskRewardsMsg() {
        // Clearing writes null under the key instead of removing it.
        clearCacheKey(COMPLETE_TASK_REWARDS_MSG);
    }

    /**
     * 查询所有的已经完成的任务。
     */
    public ArrayList<TaskBean> queryCompleteTask() {
        ACache cache = AppStart.cache;
        if (cache == null) return null;
        Object o = cache.getObject(COMPLETE_TASK_KEY);
        ArrayList<TaskBean> list = null;
        if (o != null && o instanceof ArrayList) {
            try {
                list = (ArrayList<TaskBean>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 清除所有的已经完成的任务。
     */
    public void deleteCompleteTask() {
        clearCacheKey(COMPLETE_TASK_KEY);
    }

    /**
     * 将缓存中某个key的值置空
     */
    private void clearCacheKey(String key) {
        if (AppStart.cache == null) return;
        AppStart.cache.putObject(key, null);
    }


    /**
     * 保存任务身份对象
     */
    public void saveTaskPersonaBean(TaskPersonaBean taskPersona) {
        if (AppStart.cache == null) return;
        // The memory copy is set before the cache write; queryTaskPersona prefers it.
        this.taskPersonaBean = taskPersona;
        AppStart.cache.putObject(TASK_PERSONA_KEY, taskPersona);
    }

    /**
     * 查询任务身份
     */
    public TaskPersonaBean queryTaskPersona() {
        // The cache is read only while no persona is in memory, so once one is loaded later cache
        // changes are not seen.
        if (taskPersonaBean == null && AppStart.cache != null) {
            Object o = AppStart.cache.getObject(TASK_PERSONA_KEY);
            if (o != null && o instanceof TaskPersonaBean)
                taskPersonaBean = (TaskPersonaBean) o;
        }
        return taskPersonaBean;
    }


    /**
     * 查询控制数据中该展示位置的任务展示方式，负值按0处理
     */
    public int getShowTaskType(String locationType) {
        // An unknown location type, an empty one, or a missing control message yields 0. A
        // negative value is clamped, so a banner type of -2 becomes 0.
        int controlShwoType = 0;
        TaskControlBean controlBean = queryTaskControlMsg();
        if (controlBean != null && !TextUtils.isEmpty(locationType)) {
            switch (locationType) {
                case "sdk_native":
                    controlShwoType = controlBean.getNativeTaskType();
                    break;
                case "sdk_inter":
                    controlShwoType = controlBean.getInterstitialTaskType();
                    break;
                case "sdk_banner":
                    controlShwoType = controlBean.getBannerTaskType();
                    break;
            }

            if (controlShwoType < 0) controlShwoType = 0;
        }
        return controlShwoType;
    }

    /**
     * 保存指定奖励点的任务
     */
    public void saveSpecifyRewardsTaskMsg(ArrayList<TaskBean> list) {
        if (AppStart.cache == null) return;
        AppStart.cache.putObject(SPECIFY_REWARDS_TASK_KEY, list);
    }

    /**
     * 查询指定奖励点的任务
     */
    public ArrayList<TaskBean> querySpecifyRewardsTaskMsg() {
        if (AppStart.cache == null) return null;
        Object o = AppStart.cache.getObject(SPECIFY_REWARDS_TASK_KEY);
        ArrayList<TaskBean> list = null;
        if (o != null && o instanceof ArrayList) {
            try {
                list = (ArrayList<TaskBean>) o;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * 缓存执行中的任务，为空时存入空任务
     */
    public void saveExecuteTask(TaskBean task) {
        if (AppStart.cache == null) return;
        // A null task is stored as an empty TaskBean, so a later queryExecuteTask finds a bean
        // rather than null.
        if (task == null)
            task = new TaskBean();
        AppStart.cache.putObject(EXECUTE_TASK_KEYS, task);
    }

    /**
     * 保存将要安装的任务
     *
     * @param task
     */
    public void saveInstallTask(TaskBean task) {
        if (AppStart.cache == null) return;
        // Unlike saveExecuteTask, a null task is written as is.
        AppStart.cache.putObject(INSTALL_TASK_KEYS, task);
    }

    public TaskBean getInstallTask() {
        if (AppStart.cache == null) return null;
        Object o = AppStart.cache.getObject(INSTALL_TASK_KEYS);
        // An absent entry or one that is not a TaskBean gives null.
        return (o != null && o instanceof TaskBean) ? (TaskBean) o : null;
    }

    /**
     * 查询执行中的任务
     */
    public TaskBean queryExecuteTask() {
        if (AppStart.cache == null) return null;
        Object o = AppStart.cache.getObject(EXECUTE_TASK_KEYS);
        return (o != null && o instanceof TaskBean) ? (TaskBean) o : null;
    }


    /**
     * 各种广告最多关注的数量，由控制消息下发
     *
     * @return 最大关注的的各种广告商id队列
     */
    public HashMap<String, Integer> getFollowMaxMsg() {
        TaskControlBean controlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        // Returns null when no control message is stored.
        return controlBean != null ? controlBean.getTaskFollowMaxMap() : null;
    }
}
