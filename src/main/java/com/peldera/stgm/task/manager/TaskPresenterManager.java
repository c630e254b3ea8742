/*
 * Chooses which of today's tasks to show at each display placement. preloadTask refreshes and
 * reads today's tasks from TaskDataImpl, sorts them with TaskTools.sortMaxToMin, and caches a map
 * keyed by placement. That map holds a filtered list under "list" plus one random pick each for
 * the banner, interstitial, native and pop-window slots. loadTask applies the same selection on
 * demand. The task types for each slot come from ITaskManger. Lists keep completed or closed tasks
 * but move them after the active ones, while single picks skip those tasks and choose at random
 * among at most the first five eligible tasks in sorted order.
 */
package com.peldera.stgm.task.manager;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class TaskPresenterManager {
    private static final TaskPresenterManager instance = new TaskPresenterManager();

    private TaskPresenterManager() {
    }

    public static TaskPresenterManager getInstance() {
        return instance;
    }

    /**
     * 预加载各展示位置的任务
     */
    public void preloadTask() {
        TaskDataImpl taskData = TaskDataImpl.getInstance();
        //更新一下任务数据
        taskData.updateTodayTask();
        ArrayList<TaskBean> todayTasks = taskData.queryTodayTask();
        HashMap<String, Object> preloadMap = buildPreloadMap(todayTasks);
        //缓存任务数据
        taskData.saveShowTask(preloadMap);
    }

    /**
     * 根据任务列表生成map缓存数据
     */
    private HashMap<String, Object> buildPreloadMap(ArrayList<TaskBean> taskList) {
        if (DLog.isDebug()) {
            DLog.d("task start preload task!");
        }
        HashMap<String, Object> taskMap = new HashMap<>(5);
        //按从大到小排序
        taskList = TaskTools.sortMaxToMin(taskList);
        taskMap.put("list", filterByType(taskList, ITaskManger.getInstance().getShowTaskListType()));
        taskMap.put("sdk_banner", pickRandomTask(taskList, ITaskManger.getInstance().getShowBannerType(), "sdk_banner"));
        taskMap.put("sdk_inter", pickRandomTask(taskList, ITaskManger.getInstance().getShowInterstitialType(), "sdk_inter"));
        taskMap.put("sdk_native", pickRandomTask(taskList, ITaskManger.getInstance().getShownNativeType(), "sdk_native"));
        // The pop-window location type serves both as the location tag for matching and as the map
        // key the pick is stored under.
        TaskBean preloadTask = pickRandomTask(taskList, ITaskManger.getInstance().getShowPopWindowType(), ITaskManger.getInstance().getShowPopWindowLocationType());
        taskMap.put(ITaskManger.getInstance().getShowPopWindowLocationType(), preloadTask);
        return taskMap;
    }

    //加载数据的统一方法
    public Object loadTask(ArrayList<TaskBean> taskList, boolean loadList, String taskType, String locationType) {
        //按从大到小排序
        taskList = TaskTools.sortMaxToMin(taskList);
        //根据是否加载列表返回任务列表或单个任务
        return loadList ? filterByType(taskList, taskType) : pickRandomTask(taskList, taskType, locationType);
    }

    //按照type过滤任务
    private ArrayList<TaskBean> filterByType(ArrayList<TaskBean> taskList, String taskType) {
        if (taskList != null && taskList.size() > 0) {
            ArrayList<TaskBean> tempList = new ArrayList<>(taskList.size());
            ArrayList<TaskBean> completedTasks = new ArrayList<>(taskList.size());
            for (TaskBean bean : taskList) {
                TaskState taskState = bean.getTaskState();
                //已经完成和关闭的任务不加载到列表任务列表
                if (TaskState.COMPLETED.equals(taskState) || TaskState.CLOSE.equals(taskState)) {
                    if (TaskTools.matchTaskType(bean.getTaskContent(), taskType)
                            && (bean.getLocationTypeList() == null || !bean.getLocationTypeList().contains("none"))) {
                        completedTasks.add(bean);
                    }
                    continue;
                }
                ArrayList<String> locationList = bean.getLocationTypeList();
                //禁用了这个任务,但是加载了数据,以防万一过滤掉
                if(locationList!=null&&locationList.size()>0&&locationList.contains("none")){
                    continue;
                }
                //过滤不是当前类型的任务
                if (TaskTools.matchTaskType(bean.getTaskContent(),taskType)) {
                    tempList.add(bean);
                }
            }
            //已经完成的任务放在后面
            if (completedTasks.size() > 0) {
                int completedStart = tempList.size();
                tempList.addAll(completedStart, completedTasks);
            }
            tempList.trimToSize();
            return tempList;
        }
        // Null or empty input yields null, not an empty list.
        return null;
    }

    //取出一个任务
    private TaskBean pickRandomTask(ArrayList<TaskBean> taskList, String taskType, String locationTag) {
        if (taskList != null && taskList.size() > 0) {
            ArrayList<TaskBean> tempList = new ArrayList<>(taskList.size());
            //已完成的任务不显示在浮窗,最多选取5个候选任务
            for (TaskBean bean : taskList) {
                // Candidates are capped at five, so only the first five eligible tasks in sorted
                // order can be picked.
                if(tempList.size()>=5){
                    break;
                }
                TaskState taskState = bean.getTaskState();
                if (TaskState.COMPLETED.equals(taskState) || TaskState.CLOSE.equals(taskState)) {
                    continue;
                }
                TaskContentBean content = bean.getTaskContent();
                ArrayList<String> tp = bean.getLocationTypeList();
                // Location rules: a null or empty list matches on type alone; "none" excludes the
                // task; exactly ["list"] excludes it from single picks; exactly ["all"] matches on
                // type; any other list must contain locationTag.
                if (tp == null) {
                    //未配置位置时只按类型匹配
                    if (TaskTools.matchTaskType(content, taskType)) {
                        tempList.add(bean);
                    }
                }else{
                    //位置列表为空时只按类型匹配
                    if(tp.size()==0){
                        if (TaskTools.matchTaskType(content, taskType)) {
                            tempList.add(bean);
                        }
                        continue;
                    }
                    if(tp.contains("none")){
                        continue;//这里有none就没有必要循环了
                    }
                    //只加载列表的任务不在选取浮窗任务
                    if(tp.size()==1&&tp.contains("list")){
                        continue;
                    }

                    //加载全部任务
                    if (tp.size() == 1 && tp.contains("all")) {
                        if (TaskTools.matchTaskType(content, taskType)) {
                            tempList.add(bean);
                        }
                    } else if (tp.contains(locationTag)) {
                        if (TaskTools.matchTaskType(content, taskType)) {
                            tempList.add(bean);
                        }
                    }
                }
            }
            int index = 0;
            try {
                if (tempList.size() > 0) {
                    // nextInt(n) yields 0 to n-1, so each candidate is equally likely; for
                    // example, three candidates give index 0, 1 or 2.
                    index = new Random().nextInt(tempList.size());
                    if (index >= tempList.size()) {
                        index = tempList.size() - 1;
                        return tempList.get(index);
                    } else {
                        if (tempList.size() > 0) {
                            return tempList.get(index);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        // Reached when the input is empty or no task met the type and location rules.
        return null;
    }



}
