/*
 * Merges freshly fetched tasks with cached ones, decides which tasks make up today's display list,
 * and packs tasks into JSON strings. updateTodayTask is the entry point and tries four builders in
 * a fixed order: an initial build from the in-app list when the cache is empty, a rebuild when the
 * date changes, a rebuild while the initUpdate flag is set, and a common pass that also updates
 * the cache. The initUpdate flag is the one piece of state shared across calls: updateInitTask
 * sets it and updateAllCompleteTask clears it. Follow tasks are capped per feature ("facebook",
 * "youtube", "googleplus") through a counting map that isBeyondFollowMax fills as tasks are
 * admitted.
 */
package com.peldera.stgm.task.manager;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.bean.TaskPersonaBean;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskParseImpl;
import com.peldera.stgm.task.presenter.TaskActiveImpl;
import com.peldera.stgm.task.presenter.TaskFilterInitTodayPool;
import com.peldera.stgm.task.presenter.TaskFilterTodayPool;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDataManager {
    /**
     * Eager singleton, so initUpdate is shared by every caller that goes through getInstance.
     */
    private static final TaskDataManager instance = new TaskDataManager();

    /**
     * 初始化更新标记：初始化后显示的任务都已完成且未达到显示上限时置位，
     * 用于再次重新构建显示列表。
     */
    private boolean initUpdate = false;

    private TaskDataManager() {
    }

    public boolean isInitUpdate() {
        return this.initUpdate;
    }

    private void setInitUpdate(boolean isInitUpdate) {
        this.initUpdate = isInitUpdate;
    }

    public static TaskDataManager getInstance() {
        return instance;
    }

    /**
     * 更新缓存任务
     *
     * @param newTask         新获取的任务
     * @param cacheTasks      缓存在地磁的任务
     * @param savedTasks      用于替换缓存中同id任务的列表
     * @param isCover         false 只替换缓存中的指定任务，true 再与新任务合并
     * @return 更新后的列表
     */
    public ArrayList<TaskBean> updateTotalCacheTask(ArrayList<TaskBean> newTask, ArrayList<TaskBean> cacheTasks,
            ArrayList<TaskBean> savedTasks, boolean isCover) {
        // Replacement runs first. An empty savedTasks leaves cacheTasks as it is, and an empty
        // cache gives null, which makes mergeCacheTasks return newTask unchanged.
        ArrayList<TaskBean> cacheList = replaceTasksById(cacheTasks, savedTasks);
        // Without isCover, newTask is ignored and only the cache with replaced entries is
        // returned.
        if (!isCover) {
            return cacheList;
        }

        return mergeCacheTasks(newTask, cacheList);
    }

    /**
     * 更新数据列表id对应的任务内容(替换策略)
     */
    private ArrayList<TaskBean> replaceTasksById(ArrayList<TaskBean> total, ArrayList<TaskBean> updateList) {
        // Nothing to replace, so the same list instance is returned, not a copy.
        if (updateList == null || updateList.size() <= 0) {
            return total;
        }

        // An empty or null total yields null rather than an empty list, so callers must handle
        // null.
        if (total == null || total.size() <= 0) {
            return null;
        }

        // The order of total is kept and null entries are dropped. Example: total [A1, B1, C1]
        // with updateList [B2, D2] gives [A1, B2, C1]; D2 is not added because its id is not in
        // total.
        ArrayList<TaskBean> newList = new ArrayList<>(total.size());
        //任务id，任务
        HashMap<String, TaskBean> savedTaskMap = TaskTools.getTaskIdMap(updateList);
        for (TaskBean taskBean : total) {
            if (taskBean == null) {
                continue;
            }
            String taskId = taskBean.getId();
            //替换任务
            if (savedTaskMap.keySet().contains(taskId)) {
                newList.add(savedTaskMap.get(taskId));
                continue;
            }
            //原样返回
            newList.add(taskBean);
        }

        newList.trimToSize();
        return newList;
    }

    /**
     * 合并新获取的任务和地磁里的任务（新任务顶替地磁里任务）
     */
    private ArrayList<TaskBean> mergeCacheTasks(ArrayList<TaskBean> newTask, ArrayList<TaskBean> cacheTask) {
        // With no cache, newTask itself is returned, even when it is null.
        if (cacheTask == null || cacheTask.size() <= 0) {
            return newTask;
        }

        // Only ids present in newTask reach the result, so tasks found only in the cache are
        // dropped. The order follows HashMap iteration, not the input lists.
        ArrayList<TaskBean> mergeList = new ArrayList<>();
        //新任务
        HashMap<String, TaskBean> newTaskMap = TaskTools.getTaskIdMap(newTask);
        //地磁任务
        HashMap<String, TaskBean> cacheTaskMap = TaskTools.getTaskIdMap(cacheTask);
        for (Map.Entry<String, TaskBean> entry : newTaskMap.entrySet()) {
            String taskId = entry.getKey();
            //本地已存在该任务
            if (cacheTaskMap.containsKey(taskId)) {
                TaskBean newBean = entry.getValue();
                TaskBean cacheBean = cacheTaskMap.get(taskId);
                //新任务无效
                if (newBean.getWeight() <= 0) {
                    continue;
                }

                //新任务版本最新，使用新任务
                if (isNewerVersion(newBean, cacheBean)) {
                    mergeList.add(newBean);
                    if (DLog.isDebug()) {
                        DLog.d("TaskDataManager add new version task:" + taskId + " weight:" + newBean.getWeight() + " state:" + newBean.getTaskState());
                    }
                    continue;
                }

                //新任务保存时间晚，使用新任务
                if (isNewerSaveTime(newBean, cacheBean)) {
                    mergeList.add(newBean);
                    if (DLog.isDebug()) {
                        DLog.d("TaskDataManager add new task save time task:" + taskId + " weight:" + newBean.getWeight() + " state:"
                                + newBean.getTaskState());
                    }
                    continue;
                }

                //否则使用缓存任务
                mergeList.add(cacheBean);
                if (DLog.isDebug()) {
                    DLog.d("TaskDataManager add cache task:" + taskId + " weight:" + cacheBean.getWeight() + " state:" + cacheBean.getTaskState());
                }
            } else {
                TaskBean bean = entry.getValue();
                mergeList.add(bean);
                if (DLog.isDebug()) {
                    DLog.d("TaskDataManager add new task:" + taskId + " weight:" + bean.getWeight() + " state:" + bean.getTaskState());
                }
            }
        }

        return mergeList;
    }

    private boolean isNewerVersion(TaskBean newBean, TaskBean cacheBean) {
        return newBean.getVersion() > cacheBean.getVersion();
    }

    private boolean isNewerSaveTime(TaskBean newBean, TaskBean cacheBean) {
        return newBean.getTaskSaveTime() > cacheBean.getTaskSaveTime();
    }

    /**
     * 更新现在的任务列表
     *
     * @param now         当前程序内的任务列表
     * @param tempAllTask 缓存列表
     * @param todayMax    最大显示数
     */
    public ArrayList<TaskBean> updateTodayTask(ArrayList<TaskBean> now, ArrayList<TaskBean> tempAllTask, int todayMax) {
        //1.初始化首次运行
        if (now != null) {
            // The init builder returns non-null only when now has tasks and the cache is empty, so
            // it must run before the steps that need both lists.
            ArrayList<TaskBean> container = updateInitTask(now, tempAllTask, todayMax);
            if (container != null) {
                return container;
            }
        }

        // The date-change and flag rebuilds both need the in-app list and the cache; the first
        // non-null result wins.
        if (now != null && tempAllTask != null) {
            //2.日期更换
            ArrayList<TaskBean> container = updateNextDayTask(now, tempAllTask, todayMax);
            if (container != null) {
                return container;
            }

            //3.有初始化更新标记时重新构建显示列表
            container = updateAllCompleteTask(now, tempAllTask, todayMax);
            if (container != null) {
                return container;
            }
        }

        //4.常规更新
        if (tempAllTask != null) {
            // Reached when no earlier step produced a list; it also updates the cache. When both
            // inputs are null the method returns null.
            return updateCommonTask(tempAllTask);
        }

        return null;
    }

    /**
     * 首次运行时更换任务列表
     */
    private ArrayList<TaskBean> updateInitTask(ArrayList<TaskBean> now, ArrayList<TaskBean> tempAllTask, int todayMax) {
        //首次运行需要更新
        if (now != null && now.size() > 0) {
            // Only an empty or null cache triggers the initial build. It uses the in-app list
            // sorted by sortMaxToMin.
            if (tempAllTask == null || tempAllTask.size() <= 0) {
                ArrayList<TaskBean> container = buildInitTodayTasks(TaskTools.sortMaxToMin(now), todayMax);
                //显示任务都是已完成任务且未达到显示上限
                if (isAllComplete(container) && container != null) {
                    int size = container.size();
                    if (size > 0 && size < todayMax) {
                        //设置初始化更新标记
                        setInitUpdate(true);
                    }
                }

                if (DLog.isDebug()) {
                    DLog.d("task updateInit");
                }

                return container;
            }
        }
        return null;
    }

    /**
     * 日期更换时更换任务列表
     */
    private ArrayList<TaskBean> updateNextDayTask(ArrayList<TaskBean> now, ArrayList<TaskBean> tempAllTask, int todayMax) {
        //日期改变,切换下一天
        if (TaskTools.exchangeDate()) {
            //更新现在日期
            long markNowDate = TaskTools.getNowTime(TaskConstant.DateFormat.DATE);
            // Records the new date under "markNowDateKey" before the display list is rebuilt from
            // the cache.
            TaskBaseDataImpl.getInstance().saveLongData("markNowDateKey", markNowDate);

            if (DLog.isDebug()) {
                DLog.d("task updateNextDay");
            }

            return updateDateChangeTask(now, tempAllTask, todayMax);
        }

        return null;
    }

    /**
     * 构建初始的显示任务列表
     */
    private ArrayList<TaskBean> buildInitTodayTasks(ArrayList<TaskBean> allTodayList, int todayMax) {
        //要显示的任务列表
        ArrayList<TaskBean> container = new ArrayList<>(todayMax);

        //显示容器初始化过滤器
        TaskFilterInitTodayPool initFilter = TaskFilterInitTodayPool.getInstance();
        //策略
        TaskPersonaBean persona = TaskPersonaManager.getInstance().getPersona();

        //任务特征分类
        final String feature[] = {
                "facebook",
                "youtube",
                "googleplus"
        };
        //任务特征对应的显示个数
        HashMap<String, Integer> showCountMap = new HashMap<>(todayMax);
        //各个特征允许显示的最大个数
        HashMap<String, Integer> maxCountMap = TaskDataImpl.getInstance().getFollowMaxMsg();

        //1.优先显示当天已完成的任务，关注任务受 关注控制设置 限制
        for (TaskBean bean : allTodayList) {
            // Pass 1 keeps every task completed today without checking todayMax, so this pass
            // alone can exceed the limit. showCountMap is shared by both passes, so completed
            // follow tasks use up the per-feature caps.
            if (bean == null) {
                continue;
            }
            //过滤非当天已完成任务
            if (!TaskTools.isCompleteTask(bean) || !TaskTools.isCompleteToday(bean)) {
                continue;
            }

            //关注类超过上限的特征不显示
            if (TaskTools.isFollowTask(bean) && isBeyondFollowMax(showCountMap, maxCountMap, feature, bean)) {
                // isBeyondFollowMax increments the count whenever it returns false, so it must be
                // the last check before add; otherwise a counted task could still be rejected.
                continue;
            }

            container.add(bean);
        }

        // calList keeps allTodayList's sorted order but holds only tasks for which
        // calculateTaskNumerator is true. allTodayList must not be null, because
        // filterCalculableTasks reads its size.
        ArrayList<TaskBean> calList = filterCalculableTasks(allTodayList);
        //2.填充未完成的任务
        if (calList != null && calList.size() > 0) {
            if (DLog.isDebug()) {
                DLog.d("task updateTodayTaskInit: currentTaskList size:" + calList.size());
            }
            for (TaskBean bean : calList) {
                if (bean == null) {
                    continue;
                }

                //达到显示上限了，没必要再添加新任务到container了
                if (container.size() >= todayMax) {
                    if (DLog.isDebug()) {
                        DLog.d("task updateTodayTaskInit container.size() >= todayShowMax,taskId:" + bean.getId() + " weight:" +
                                bean.getWeight());
                    }
                    continue;
                }

                //过滤容器中已包含的任务
                if (TaskTools.containTask(container, bean)) {
                    if (DLog.isDebug()) {
                        DLog.d("task updateTodayTaskInit containTask,taskId:" + bean.getId() + " weight:" + bean.getWeight());
                    }
                    continue;
                }

                //过滤已完成任务
                if (TaskTools.isCompleteTask(bean)) {
                    if (DLog.isDebug()) {
                        DLog.d("task updateTodayTaskInit isCompleteTask,taskId:" + bean.getId() + " weight:" + bean.getWeight());
                    }
                    continue;
                }

                //过滤权重
                if (initFilter.filterWeight(bean)) {
                    continue;
                }

                //过滤初始不显示的app任务
                if (initFilter.filterInstallApp(bean)) {
                    continue;
                }

                //过滤过期任务
                if (initFilter.filterExpireTask(bean)) {
                    continue;
                }

                //过滤策略
                if (initFilter.filterTactics(bean, persona)) {
                    continue;
                }

                //未过滤任务
                if (TaskTools.isFilterNoneTask(bean)) {
                    continue;
                }

                //过滤关注任务上限
                if (TaskTools.isFollowTask(bean) && isBeyondFollowMax(showCountMap, maxCountMap, feature, bean)) {
                    continue;
                }

                //可添加容器的任务
                container.add(bean);
            }
            // After this pass, the follow pool built from calList goes with container to
            // TaskFilterInitTodayPool.filterFollowMax, and its result replaces container.
            if (DLog.isDebug()) {
                DLog.d("task updateTodayTaskInit: container init size:" + container.size() + " todayMax:" + todayMax);
            }

            //构建额外关注池
            ArrayList<TaskBean> followList = buildFollowContainer(calList, initFilter, persona);
            //按关注上限补充关注类任务
            container = initFilter.filterFollowMax(followList, container);

            if (DLog.isDebug()) {
                if (container != null && container.size() > 0) {
                    DLog.d("Task_PeiQiPig updateTodayTaskInit cache today task size:" + container.size());
                }
            }
        }

        // When calList is empty, only the tasks completed today are returned and no follow pool is
        // built.
        return container;
    }

    /**
     * 关注类超过上限不显示
     */
    private boolean isBeyondFollowMax(HashMap<String, Integer> showCountMap, HashMap<String, Integer> maxCountMap,
            String[] feature, TaskBean bean) {
        // Counts per feature and rejects once the count reaches maxCount. Example with max 2: the
        // first task sets 1, the second sets 2, the third is rejected and the count stays 2. The
        // first task of a feature is always admitted, even when maxCount is 0.
        String targetFeature = TaskTools.getTargetFeature(bean, feature);
        int maxCount = TaskTools.getFollowMaxCount(maxCountMap, targetFeature);

        //关注类超过上限不显示
        if (showCountMap.containsKey(targetFeature)) {
            int showCount = showCountMap.get(targetFeature);
            if (showCount >= maxCount) {
                if (DLog.isDebug()) {
                    DLog.d("task beyondFollowMax,taskId:" + bean.getId() + " targetFeature:" + targetFeature + " showCount:" + showCount);
                }
                return true;
            } else {
                showCountMap.put(targetFeature, (showCount + 1));
            }
        } else {
            showCountMap.put(targetFeature, 1);
        }

        return false;
    }

    /**
     * Collects follow tasks from calList that are not top tasks and not complete, and that pass
     * the weight, expiry, filter-none and tactics checks. Unlike the main pass it does not check
     * app install, container membership or caps. calList must not be null.
     */
    private ArrayList<TaskBean> buildFollowContainer(ArrayList<TaskBean> calList, TaskFilterInitTodayPool initFilter,
            TaskPersonaBean persona) {

        //关注任务池
        ArrayList<TaskBean> followContainer = new ArrayList<>(calList.size());
        for (TaskBean taskBean : calList) {
            if (taskBean == null) {
                continue;
            }

            //跳过常显任务
            if (taskBean.isTopTask()) {
                if (DLog.isDebug()) {
                    DLog.d("task is top task, not add to follow container," + taskBean.getId());
                }
                continue;
            }

            //只处理关注任务
            if (!TaskTools.isFollowTask(taskBean)) {
                if (DLog.isDebug()) {
                    DLog.d("task is not follow task, not add to follow container," + taskBean.getId());
                }
                continue;
            }

            //过滤已完成任务
            if (TaskTools.isCompleteTask(taskBean)) {
                continue;
            }

            //过滤权重
            if (initFilter.filterWeight(taskBean)) {
                continue;
            }

            //过滤过期任务
            if (initFilter.filterExpireTask(taskBean)) {
                continue;
            }

            //过滤未过滤任务
            if (TaskTools.isFilterNoneTask(taskBean)) {
                continue;
            }

            //过滤策略
            if (initFilter.filterTactics(taskBean, persona)) {
                continue;
            }

            followContainer.add(taskBean);
        }

        if (followContainer.size() > 0) {
            followContainer.trimToSize();
        }

        return followContainer;
    }

    /**
     * 有初始化更新标记时，重新构建显示池
     */
    private ArrayList<TaskBean> updateAllCompleteTask(ArrayList<TaskBean> now, ArrayList<TaskBean> tempAllTask, int todayMax) {
        // Runs only while the flag is set, and rebuilds from the in-app list as given (not
        // re-sorted). The flag is cleared once the result holds an incomplete task; an empty
        // result counts as all complete, so the flag stays set.
        if (isInitUpdate()) {
            //构建显示池
            ArrayList<TaskBean> container = buildInitTodayTasks(now, todayMax);

            //显示池中有未完成任务时
            if (!isAllComplete(container)) {
                //取消初始化更新标记
                setInitUpdate(false);
            }

            if (DLog.isDebug()) {
                DLog.d("task updateAllCompleteTask");
            }

            return container;
        }
        return null;
    }

    /**
     * 判断是否全部完成
     */
    private boolean isAllComplete(ArrayList<TaskBean> list) {
        // A null or empty list counts as complete; otherwise a single incomplete task makes the
        // result false.
        if (list != null && list.size() > 0) {
            for (TaskBean bean : list) {
                //有一个不是完全完成的就返回
                if (!TaskTools.isCompleteTask(bean)) {
                    return false;
                }
            }
        } else {
            //列表是空的也是完全完成了
            return true;
        }

        //每个都是完成了才返回true
        return true;
    }

    /**
     * 日期更换后重新构建显示池
     */
    private ArrayList<TaskBean> updateDateChangeTask(ArrayList<TaskBean> now, ArrayList<TaskBean> tempAllTask, int todayMax) {
        //显示池
        ArrayList<TaskBean> container = new ArrayList<>();
        //任务活跃配置管理器
        TaskActiveImpl activeImpl = TaskActiveImpl.getInstance();
        //显示池过滤器
        TaskFilterTodayPool todayFilter = TaskFilterTodayPool.getInstance();
        //策略
        TaskPersonaBean persona = TaskPersonaManager.getInstance().getPersona();

        //任务特征分类
        final String feature[] = {
                "facebook",
                "youtube",
                "googleplus"
        };
        //任务特征对应的显示个数
        HashMap<String, Integer> showCountMap = new HashMap<>(todayMax);
        //各个特征允许显示的最大个数
        HashMap<String, Integer> maxCountMap = TaskDataImpl.getInstance().getFollowMaxMsg();

        //1.过滤缓存列表中非活跃、过期和根据策略过滤后剩下的任务
        for (TaskBean bean : tempAllTask) {
            // The date-change pass works on the cache and uses activeTask's result as a gate; it
            // applies no todayMax cap.
            if (bean == null) {
                continue;
            }

            //是否活跃
            if (!activeImpl.activeTask(bean, bean.getTaskState())) {
                continue;
            }

            //过滤过期任务
            if (todayFilter.filterExpireTask(bean)) {
                continue;
            }

            //过滤策略
            if (todayFilter.filterTactics(bean, persona)) {
                continue;
            }

            //初始检查app任务
            if (todayFilter.filterInstallApp(bean)) {
                continue;
            }

            //关注类超过上限不显示
            if (TaskTools.isFollowTask(bean) && isBeyondFollowMax(showCountMap, maxCountMap, feature, bean)) {
                continue;
            }

            //可添加容器的任务
            container.add(bean);
        }

        // Only when this pass leaves fewer than todayMax tasks is the list filled from now, the
        // in-app list.
        if (DLog.isDebug()) {
            DLog.d("checkContainerSize updateTodayTaskDateChange，container:" + container.size());
        }


        //2.显示池不足时填充任务
        if (container.size() < todayMax) {
            //填充操作
            container = fillTodayTasks(now, container, todayMax, todayFilter, activeImpl, persona);
        }
        return container;
    }

    /**
     * 常规更新，并更新缓存
     */
    private ArrayList<TaskBean> updateCommonTask(ArrayList<TaskBean> totalList) {
        //未过期且通过策略的任务
        ArrayList<TaskBean> container = new ArrayList<>(totalList.size());
        //任务活跃配置管理器
        TaskActiveImpl activeImpl = TaskActiveImpl.getInstance();
        //显示池过滤器
        TaskFilterTodayPool todayFilter = TaskFilterTodayPool.getInstance();
        //策略
        TaskPersonaBean persona = TaskPersonaManager.getInstance().getPersona();

        //1.过滤过期的和根据策略过滤后剩下的任务
        for (TaskBean bean : totalList) {
            // activeTask runs on every non-null task for its side effect before the expiry check,
            // and its result is ignored here, so expired tasks are updated too.
            if (bean == null) {
                continue;
            }

            //2.更新活跃状态事件
            activeImpl.activeTask(bean, bean.getTaskState());

            //过滤过期任务
            if (todayFilter.filterExpireTask(bean)) {
                continue;
            }

            //3.过滤策略
            if (todayFilter.filterTactics(bean, persona)) {
                continue;
            }

            //可添加容器的任务
            container.add(bean);
        }
        // The same filtered list is passed to TaskDataImpl.updateTotalCacheTask and then returned,
        // so the cache update and the caller see the same contents.
        if (DLog.isDebug()) {
            DLog.d("task updateCommon, container size:" + container.size() + " todayTaskList:" + totalList.size());
        }

        //4.更新缓存文件
        TaskDataImpl.getInstance().updateTotalCacheTask(container, false);
        return container;
    }

    /**
     * 过滤完成的任务和过期的任务后，开始匹配任务列表中的任务
     *
     * @param allTodayList 用于填充的任务列表
     * @param current      已过滤的显示池
     * @param todayMax     最大可显示个数
     * @param todayFilter  过滤器
     * @param persona      策略域
     */
    private ArrayList<TaskBean> fillTodayTasks(ArrayList<TaskBean> allTodayList, ArrayList<TaskBean> current, int todayMax, TaskFilterTodayPool todayFilter,
            TaskActiveImpl activeImpl, TaskPersonaBean persona) {
        // Ids already in current are skipped. The map is built once, before any tasks are added.
        HashMap<String, TaskBean> currentTaskMap = TaskTools.getTaskIdMap(current);

        //任务特征分类
        final String feature[] = {
                "facebook",
                "youtube",
                "googleplus"
        };
        //任务特征对应的显示个数
        HashMap<String, Integer> showCountMap = new HashMap<>(todayMax);
        //各个特征允许显示的最大个数
        HashMap<String, Integer> maxCountMap = TaskDataImpl.getInstance().getFollowMaxMsg();
        //显示池中已有的关注任务计入显示个数
        for (TaskBean bean : current) {
            // Seeds showCountMap with follow tasks already in current so they count against the
            // caps; the return value is ignored, so none of them is removed.
            if (TaskTools.isFollowTask(bean)) {
                isBeyondFollowMax(showCountMap, maxCountMap, feature, bean);
            }
        }

        //可计算的任务列表
        ArrayList<TaskBean> calList = filterCalculableTasks(allTodayList);
        // With nothing calculable, current comes back without the follow pool being applied.
        if (calList == null || calList.size() <= 0) {
            return current;
        }

        for (TaskBean bean : calList) {
            if (bean == null) {
                continue;
            }

            //达到显示上限了，没必要再添加新任务到container了
            if (current.size() >= todayMax) {
                // Breaks once full, unlike the initial build, which keeps iterating.
                break;
            }

            //过滤已存在的任务
            if (currentTaskMap.containsKey(bean.getId())) {
                continue;
            }

            //是否活跃
            if (!activeImpl.activeTask(bean, bean.getTaskState())) {
                continue;
            }

            //过滤过期任务
            if (todayFilter.filterExpireTask(bean)) {
                continue;
            }

            //过滤策略
            if (todayFilter.filterTactics(bean, persona)) {
                continue;
            }

            //过滤初始不显示的app任务
            if (todayFilter.filterInstallApp(bean)) {
                continue;
            }

            //关注类超过上限不显示
            if (TaskTools.isFollowTask(bean) && isBeyondFollowMax(showCountMap, maxCountMap, feature, bean)) {
                continue;
            }

            current.add(bean);
        }

        //构建额外关注池
        TaskFilterInitTodayPool init = TaskFilterInitTodayPool.getInstance();
        // The follow pool here uses TaskFilterInitTodayPool checks, not the today filter, and
        // filterFollowMax's result replaces current.
        ArrayList<TaskBean> followList = buildFollowContainer(calList, init, persona);
        //按关注上限补充关注类任务
        current = init.filterFollowMax(followList, current);

        return current;
    }

    /**
     * 获取可计算的任务列表
     */
    private ArrayList<TaskBean> filterCalculableTasks(ArrayList<TaskBean> tempAllTask) {
        //待计算的任务
        ArrayList<TaskBean> calculateList = new ArrayList<>(tempAllTask.size());
        // Keeps input order and includes only tasks for which calculateTaskNumerator(bean) is
        // true; a null input list throws.
        for (TaskBean bean : tempAllTask) {
            //权重计算
            if (TaskTools.calculateTaskNumerator(bean)) {
                calculateList.add(bean);
            }
        }
        return calculateList;
    }

    /**
     * 打包任务信息
     */
    public String packageTask(TaskParseImpl parse, boolean isMultiple, Object object) {
        //打包任务集合
        if (isMultiple) {
            // isMultiple must match the runtime type of object: an ArrayList of TaskBean for true,
            // a single TaskBean for false.
            return packageTaskList(parse, object);
        }
        //打包单个任务
        return packageSingleTask(parse, object);
    }

    /**
     * 打包单个任务
     */
    private String packageSingleTask(TaskParseImpl parse, Object object) {
        // Throws ClassCastException when object is not a TaskBean.
        return parse.packageTaskJson((TaskBean) object, TaskDataImpl.getInstance().queryTaskControlMsg()).toString();
    }

    /**
     * 打包任务集合
     */
    private String packageTaskList(TaskParseImpl parse, Object object) {
        ArrayList<TaskBean> list = null;
        try {
            // The generic cast does not check element types at runtime. A non-ArrayList object
            // throws ClassCastException, which is caught and logged, and list stays null.
            list = (ArrayList<TaskBean>) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //最大到最小的任务列表
        list = TaskTools.sortMaxToMin(list);

        // A null or empty list makes the method return null.
        if (list != null && list.size() > 0) {
            //总任务集合
            JSONArray totalArray = new JSONArray();

            //已完成的任务
            ArrayList<TaskBean> reArray = new ArrayList<>(list.size());
            //任务控制参数
            TaskControlBean controlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
            // Incomplete tasks are written first in sorted order, then completed ones. Example:
            // sorted [A done, B, C done, D] gives [B, D, A, C].
            for (TaskBean bean : list) {
                //已完成任务，放在后面
                if (TaskTools.isCompleteTask(bean)) {
                    reArray.add(bean);
                    continue;
                }
                totalArray.put(parse.packageTaskJson(bean, controlBean));
            }

            //添加已完成任务
            if (reArray.size() > 0) {
                for (TaskBean bean : reArray) {
                    totalArray.put(parse.packageTaskJson(bean, controlBean));
                }
            }

            // The result has the form {"list":[...]}; a JSONException is logged and null is
            // returned.
            try {
                //最大到最小的任务，key=list
                return new JSONObject().put("list", totalArray).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
