/*
 * Holds one delay rule's weight, delay and type as raw config strings, plus Condition's fields.
 */
package com.peldera.stgm.ads.model;

import com.peldera.stgm.plugin.Condition;

/**
 * 广告展示延迟配置项（adctrl.delay_ctrl.values）
 */
public class ConditionDelay extends Condition {
    public String posweight;
    public String delaytime;
    public String delaytype;
}
