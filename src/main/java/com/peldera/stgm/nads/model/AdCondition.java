package com.peldera.stgm.nads.model;

import com.peldera.stgm.plugin.Condition;

/**
 * adctrl 列表或 ad_weight 的一项：条件成立时的值
 */
public class AdCondition extends Condition {
    /**
     * The value applies only when the inherited condition holds.
     */
    public String value;
}
