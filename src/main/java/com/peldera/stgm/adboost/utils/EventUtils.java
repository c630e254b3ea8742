/*
 * Forwards self-promoted ad events to DataAgent, taking the shown asset and package name from the
 * campaign when one is given.
 */
package com.peldera.stgm.adboost.utils;

import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.data.DataAgent;

/**
 * 自有广告的统计事件，交给 DataAgent
 */
public class EventUtils {
    public static void event(String adType, String page, String action, SelfAdData data) {
        DataAgent.trackBoostEvent(adType, page, action, data == null ? null : data.res, data == null ? null : data.pkgname);
    }

    /**
     * 推送事件：1 发出，2 从推送打开了游戏
     */
    public static void eventPush(int action) {
        // Any action other than 1 is logged as a click; push events carry no asset or package.
        DataAgent.trackBoostEvent("push", null, action == 1 ? "show" : "click", null, null);
    }
}
