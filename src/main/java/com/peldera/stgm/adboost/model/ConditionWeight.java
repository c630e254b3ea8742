package com.peldera.stgm.adboost.model;

import com.peldera.stgm.plugin.Condition;

/**
 * ad_weight 的一项：广告类型的 平台:自有 权重
 */
class ConditionWeight extends Condition {
    public String adtype;
}
