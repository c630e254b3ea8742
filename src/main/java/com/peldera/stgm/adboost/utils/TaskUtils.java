/*
 * Keeps clicked promotion tasks as a JSON map from package name to coins, in memory and mirrored
 * to AppStart.cache, and pays each one once its app is installed. initTaskData loads the saved
 * map; addTask and checkTask write the whole map back after each change. checkTask removes and
 * saves a task before calling onReward, so each task is paid at most once.
 */
package com.peldera.stgm.adboost.utils;

import com.peldera.stgm.adboost.SelfAgent;
import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.TaskActiveListener;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 点过的推广任务（包名 -> 金币，存在缓存里）：装上应用后发奖励
 */
public class TaskUtils {
    private static final String CLICKED_TASKS = "self_clicked_tasks";
    private static JSONObject tasks = new JSONObject();

    public static void initTaskData() {
        try {
            String saved = AppStart.cache.getString(CLICKED_TASKS);
            // A missing entry starts an empty map; unreadable JSON is only logged and leaves the
            // current map in place.
            tasks = saved == null ? new JSONObject() : new JSONObject(saved);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * Adding the same package again replaces its coins rather than adding to them.
     */
    public static void addTask(String pkg, int coins) {
        try {
            tasks.put(pkg, coins);
            AppStart.cache.put(CLICKED_TASKS, tasks.toString());
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    /**
     * 给已装上应用的任务发奖励：交给 listener，为 null 时交给 SelfAgent.activeListener；都没有时留到下次
     */
    public static void checkTask(TaskActiveListener listener) {
        TaskActiveListener target = listener != null ? listener : SelfAgent.activeListener;
        // With no listener nothing is removed, so the tasks wait for a later check.
        if (target == null) {
            return;
        }
        for (Iterator<String> it = tasks.keys(); it.hasNext(); ) {
            String pkg = it.next();
            if (TaskTools.isInstall(pkg)) {
                // Stored coins are scaled by SelfConstant.exchange and rounded: 100 coins at
                // exchange 0.5 pays 50; a stored value that is not a number reads as 0.
                int coins = Math.round(tasks.optInt(pkg) * SelfConstant.exchange);
                // Removing through the iterator keeps the loop valid while the map shrinks, and
                // saving before onReward keeps a paid task from being paid again.
                it.remove();
                AppStart.cache.put(CLICKED_TASKS, tasks.toString());
                if (DLog.isDebug()) {
                    DLog.d("adboost task reward " + pkg + " " + coins);
                }
                target.onReward(BaseAgent.currentActivity, coins);
            }
        }
    }
}
