/*
 * Singleton that computes a slot's priority from its rules for one ad type. A null or empty list
 * yields 1.
 */
package com.peldera.stgm.nads.service;

import com.peldera.stgm.nads.model.Priority;
import com.peldera.stgm.utils.ConditionUtils;

import java.util.List;

/**
 * 广告位优先级：条件成立的项中最大的值，没有时为 1
 */
public class AdPriorityHelper {
    private AdPriorityHelper() {
    }

    public static AdPriorityHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AdPriorityHelper instance = new AdPriorityHelper();
    }

    public int getPriority(String adType, List<Priority> priorityList) {
        int priority = 1;
        for (int i = 0; priorityList != null && i < priorityList.size(); i++) {
            Priority data = priorityList.get(i);
            // A condition is evaluated only when its value would raise the result, and values of 1
            // or less never win. For example, values 3 (condition false), 2 (true) and 5 (false)
            // give 2.
            if (data.value > priority && ConditionUtils.appByAdType(data.condition, adType)) {
                priority = data.value;
            }
        }
        return priority;
    }
}
