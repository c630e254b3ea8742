/*
 * Filters the campaigns held in Campaign by type, skipping those whose package is installed, and
 * builds the other queries on top of that: round-robin picks per type kept in next, the show check
 * that combines AdConfig weights with availability, follow-task timing, and offer task clicks.
 * Every query filters the current lists again, so installs and config reloads show up at once.
 */
package com.peldera.stgm.adboost.model;

import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.adboost.utils.TaskUtils;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.task.util.TaskTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按类型查询自有广告活动；已安装的应用不再推广，"next" 按类型轮流
 */
public class DataAdapter {
    /**
     * Next start offset per type; it only grows and is reduced modulo the current list size at
     * each pick.
     */
    private static final Map<String, Integer> next = new HashMap<String, Integer>();

    public static List<SelfAdData> getSelfAdData(String type) {
        List<SelfAdData> list = new ArrayList<SelfAdData>();
        for (SelfAdData data : "push".equals(type) ? Campaign.pushData : Campaign.selfData) {
            // Push campaigns skip the type check, but every type still drops installed packages.
            if (("push".equals(type) || data.isType(type)) && !TaskTools.isInstall(data.pkgname)) {
                list.add(data);
            }
        }
        return list;
    }

    public static boolean hasAdDataByType(String type) {
        return !getSelfAdData(type).isEmpty();
    }

    /**
     * 现在能否在此页面展示该类型的自有广告：配置权重允许且有活动
     */
    public static boolean hasSelfAd(String type, String page) {
        return AdConfig.getInstance().canShowSelfAd(type, page) && hasAdDataByType(type);
    }

    public static SelfAdData getNextSelfAdData(String type) {
        List<SelfAdData> list = getNextSelfNativeData(type, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<SelfAdData> getNextSelfNativeData(String type, int count) {
        List<SelfAdData> all = getSelfAdData(type);
        List<SelfAdData> list = new ArrayList<SelfAdData>();
        // e.g. with 3 campaigns, a stored 4 and a count of 2, indices 1 and 2 are returned and 6
        // is stored.
        int start = next.containsKey(type) ? next.get(type) : 0;
        for (int i = 0; i < Math.min(count, all.size()); i++) {
            list.add(all.get((start + i) % all.size()));
        }
        // An empty list stores the same start, so nothing advances.
        next.put(type, start + list.size());
        return list;
    }

    /**
     * 有关注任务，且上次点它已过 followtask_interval 秒
     */
    public static boolean hasFollowTask() {
        for (SelfAdData data : getSelfAdData("follow")) {
            long clicked = AppStart.cache.getLong(SelfConstant.APP_LAST_CLICK_TIME + data.pkgname);
            // followtask_interval is in seconds, e.g. 86400 makes a follow task available again
            // one day after its last click.
            if (System.currentTimeMillis() - clicked >= AdConfig.getInstance().followtaskInterval * 1000L) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasTask(String pkg) {
        return find("offer", pkg) != null;
    }

    /**
     * 记下点任务的时间；是推广应用的任务时，装上应用后 TaskUtils 发奖励
     */
    public static void clickTask(String pkg, int priority) {
        // The time is recorded for any package, offer or not, under the same key that
        // hasFollowTask compares against.
        AppStart.cache.putLong(SelfConstant.APP_LAST_CLICK_TIME + pkg, System.currentTimeMillis());
        SelfAdData data = find("offer", pkg);
        if (data != null) {
            TaskUtils.addTask(pkg, data.coins);
        }
    }

    private static SelfAdData find(String type, String pkg) {
        for (SelfAdData data : getSelfAdData(type)) {
            // The first campaign with the package wins, and campaigns with a null package never
            // match.
            if (data.pkgname != null && data.pkgname.equals(pkg)) {
                return data;
            }
        }
        return null;
    }
}
