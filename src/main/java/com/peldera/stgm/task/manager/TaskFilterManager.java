/*
 * Holds the filtering rules used when building the display list: follow-task caps, hiding app
 * tasks whose target is installed, persona tactics, and expiry. filterFollowMax walks the chosen
 * list and keeps non-follow tasks, plus top and completed-today follow tasks while their feature
 * is under its cap. Every other follow task is removed and counted, and that many replacements are
 * then drawn from the follow pool by pickFollowTasks. isFollowMaxExceeded and pickFollowTasks
 * share one per-feature count map, so tasks kept first use up the caps before any are picked. The
 * boolean filters return true to mean the task should be left out.
 */
package com.peldera.stgm.task.manager;

import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.bean.TaskPersonaBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.util.TaskBranchIndex;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskFilterManager {
    private static final TaskFilterManager instance = new TaskFilterManager();

    private TaskFilterManager() {
    }

    public static TaskFilterManager getInstance() {
        return instance;
    }

    /**
     * 过滤关注分类受关注控制显示参数的影响
     *
     * @param filter      需要过滤的关注池
     * @param todayFilter 最终领取列表,在此基础上填充满关注任务
     * @return 处理后的待领取列表
     */
    public ArrayList<TaskBean> filterFollowMax(ArrayList<TaskBean> filter, ArrayList<TaskBean> todayFilter) {
        //过滤后的结果
        if (todayFilter != null && todayFilter.size() > 0) {
            //要过滤的集合
            if (filter != null && filter.size() > 0) {
                //显示个数记录表
                HashMap<String, Integer> showCountMap = new HashMap<>(todayFilter.size());
                //控制参数
                TaskControlBean controlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
                //每个特征的关注限制
                HashMap<String, Integer> maxCountMap = controlBean != null ? controlBean.getTaskFollowMaxMap() : null;

                //合并后的任务池
                ArrayList<TaskBean> container = new ArrayList<>(todayFilter.size());

                //过滤当前日期任务列表中的关注类任务
                int count = 0;
                // Example: [X non-follow, F1 follow, F2 follow], both incomplete and not top,
                // gives container [X] and count 2, so up to two follow tasks are picked from
                // filter.
                for (TaskBean bean : todayFilter) {
                    if (bean == null) {
                        continue;
                    }

                    //非关注类任务
                    if (!TaskTools.isFollowTask(bean)) {
                        container.add(bean);
                        continue;
                    }

                    //常显任务计入关注任务个数
                    if (bean.isTopTask()) {
                        //关注类超过上限则不添加
                        if (!isFollowMaxExceeded(showCountMap, maxCountMap, bean)) {
                            container.add(bean);
                        }
                        continue;
                    }

                    //当天已完成的关注任务
                    if (TaskTools.isCompleteToday(bean)) {
                        //关注类超过上限则不添加
                        if (!isFollowMaxExceeded(showCountMap, maxCountMap, bean)) {
                            container.add(bean);
                        }
                        continue;
                    }

                    count += 1;
                }

                //容器中还有多少个位置
                container.addAll(pickFollowTasks(showCountMap, maxCountMap, filter, count));

                container.trimToSize();

                return container;
            }

            // An empty pool returns todayFilter unchanged (the same instance); an empty or null
            // todayFilter gives null.
            return todayFilter;
        }

        return null;
    }

    /**
     * 关注分类是否超过上限
     *
     * @param showCountMap 关注分类显示个数
     * @param maxCountMap  每个关注分类限制的个数
     * @param bean         任务
     */
    private boolean isFollowMaxExceeded(HashMap<String, Integer> showCountMap, HashMap<String, Integer> maxCountMap, TaskBean bean) {
        final String feature[] = {
                "facebook",
                "youtube",
                "googleplus"
        };
        //计算当前特征个数
        String targetFeature = TaskTools.getTargetFeature(bean, feature);

        //特征限制的最大值
        int maxCount = TaskTools.getFollowMaxCount(maxCountMap, targetFeature);

        // Same counting as the display builder: the first task of a feature always passes, and
        // later ones pass while the count is below maxCount.
        if (showCountMap.containsKey(targetFeature)) {
            //过滤
            int showCount = showCountMap.get(targetFeature);
            if (showCount >= maxCount) {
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
     * 挑选关注分类任务填充到列表中
     *
     * @param showCountMap 关注分类显示个数
     * @param maxCountMap  每个特征的最大显示个数标记
     * @param filter       带过滤的任务池
     * @param lastSize     可填充的个数
     */
    private ArrayList<TaskBean> pickFollowTasks(HashMap<String, Integer> showCountMap, HashMap<String, Integer> maxCountMap,
            ArrayList<TaskBean> filter, int lastSize) {
        final String feature[] = {
                "facebook",
                "youtube",
                "googleplus"
        };

        //包含完整的任务集合
        ArrayList<TaskBean> total = new ArrayList<>();
        // Works on a copy so that removals do not change the caller's pool. Each attempt removes
        // the picked bean whether or not it is accepted, and the loop stops after lastSize
        // accepted tasks or filter.size() attempts. Example: 4 candidates and lastSize 2 allow at
        // most 4 picks.
        total.addAll(filter);

        //符合限制的任务
        ArrayList<TaskBean> container = new ArrayList<>(lastSize);

        //最多尝试的次数
        int limit = filter.size();
        for (int i = 0; i < limit && container.size() < lastSize; i++) {
            //当前
            TaskBean bean = TaskTools.calculateTaskNumerator(total);
            //计算当前特征个数
            String targetFeature = TaskTools.getTargetFeature(bean, feature);

            //特征限制的最大值
            int maxCount = TaskTools.getFollowMaxCount(maxCountMap, targetFeature);

            if (showCountMap.containsKey(targetFeature)) {
                int showCount = showCountMap.get(targetFeature);
                if (showCount >= maxCount) {
                    total.remove(bean);
                    continue;
                }
                showCountMap.put(targetFeature, (showCount + 1));
            } else {
                showCountMap.put(targetFeature, 1);
            }

            total.remove(bean);
            // A null pick is not added but still uses up an attempt.
            if (bean != null) {
                container.add(bean);
            }
        }

        return container;
    }

    /**
     * 过滤已安装对应app的任务
     */
    public boolean filterInstallApp(TaskBean bean) {
        //非app任务
        if (!"app".equals(bean.getTaskContent().getTaskType())) {
            // Only an app task that is not running, is not verified through the app, sits on its
            // first branch and has its target installed is filtered out; tasks of any other type
            // stay.
            return false;
        }
        //运行中的任务
        if (TaskState.RUNNING.equals(bean.getTaskState())) {
            return false;
        }

        //需要通过app验证的任务不过滤
        if (TaskTools.isVerificationByApp(bean)) {
            return false;
        }

        // Tasks past the first branch, or with no current branch, are kept.
        if (!isFirstBranch(bean)) {
            return false;
        }

        //是否安装了对应软件
        return isTargetInstalled(bean);
    }

    /**
     * 判断任务是否是当前任务的第一个分支
     */
    private boolean isFirstBranch(TaskBean bean) {
        TaskBranchBean branchBean = TaskTools.getCurrentTaskBranch(bean);

        if (branchBean != null) {
            TaskBranchIndex index = branchBean.getBranchIndex();

            // A null branch index compares as not equal, so the result is false.
            return TaskBranchIndex.INDEX_ONE.equals(index);
        }
        return false;
    }

    /**
     * 是否安装对应软件
     */
    private boolean isTargetInstalled(TaskBean bean) {
        return TaskTools.isInstall(bean.getTaskContent().getTargetId());
    }

    /**
     * 过滤领取策略
     */
    public boolean filterTactics(TaskBean bean, TaskPersonaBean persona) {
        // true means the persona rules exclude the task.
        return TaskPersonaManager.getInstance().filterTask(bean, persona);
    }

    /**
     * 过滤过期任务
     */
    public boolean filterExpireTask(TaskBean bean) {
        // An end time of 0 means no expiry. Otherwise the task is expired once now reaches the end
        // value, so equality counts: end 1000 and now 1000 is expired.
        long endTime = TaskTools.parseLong(bean.getExpireTime());
        //没设置过期
        if (endTime == 0) {
            return false;
        }
        long nowTime = TaskTools.getNowTime(TaskConstant.DateFormat.MINUTES);
        return nowTime >= endTime;
    }

}
