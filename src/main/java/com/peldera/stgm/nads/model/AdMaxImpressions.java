/*
 * A condition with an impression cap and the running count.
 */
package com.peldera.stgm.nads.model;

import com.peldera.stgm.plugin.Condition;

/**
 * 条件成立时广告位的最大展示次数，和已展示的次数
 */
public class AdMaxImpressions extends Condition {
    public int max_impressions;
    public int had_impressions;
}
