/*
 * Style entry from showstyle that holds the close button's position and delay, with a weighted
 * random pick of the template.
 */
package com.peldera.stgm.adboost.model;

import com.peldera.stgm.plugin.Condition;
import com.peldera.stgm.utils.LocalUtils;

/**
 * showstyle 的一项：展示风格。weight 为带权重的模板列表，如 "b1:1,b2:3"
 */
public class ConditionStyle extends Condition {
    public int closepos;
    public int closedelay;
    public String title;
    public String showdecorate;

    /**
     * 按权重选一个模板，没有时为 ""
     */
    public String getTemplateNumber() {
        String[] items = weight == null ? new String[0] : weight.split(",");
        int total = 0;
        for (String item : items) {
            total += weightOf(item);
        }
        // Cumulative pick, e.g. "b1:1,b2:3" totals 4, so a draw of 0 returns b1 and draws of 1 to
        // 3 return b2.
        int pick = total > 0 ? LocalUtils.RANDOM.nextInt(total) : 0;
        for (String item : items) {
            pick -= weightOf(item);
            if (pick < 0) {
                return item.split(":")[0].trim();
            }
        }
        // Reached, e.g., when weight is null or every weight is 0.
        return "";
    }

    private static int weightOf(String item) {
        String[] parts = item.split(":");
        try {
            // An entry without a weight counts 1 and a non-numeric weight counts 0, so "b1,b2:x"
            // always picks b1.
            return parts.length < 2 ? 1 : Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
