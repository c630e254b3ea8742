/*
 * Boost rule that also records which ad type it applies to.
 */
package com.peldera.stgm.adboost.model;

import com.peldera.stgm.plugin.Condition;

class BoostCondition extends Condition {
    public String adtype;
}
