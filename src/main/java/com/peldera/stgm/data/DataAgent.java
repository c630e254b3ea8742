/*
 * Formats statistics events as comma-separated key=value text and passes them to trackEvent, which
 * drops any event kind LogEventController has closed. An open event is only written to the debug
 * log, and only in debug mode.
 */
package com.peldera.stgm.data;

import com.peldera.stgm.data.utils.AppInstallHelper;
import com.peldera.stgm.data.utils.LogEventController;
import com.peldera.stgm.utils.DLog;

/**
 * 统计入口：事件按 LogEventController 的开关上报
 */
public class DataAgent {
    /** 后台超过该秒数后回到前台算新会话 */
    public static int sessionLimit = 30;

    public static void trackActiveTimeEvent(long activeTime, String activeDate) {
        // For example, active time 120 and date "d" give "active_time=120,active_date=d".
        trackEvent(LogEventController.ACION_ACTIVE_TIME, "active_time=" + activeTime + ",active_date=" + activeDate);
    }

    public static void trackTaskEvent(String enterType, String eventType, String page, String nodeId,
                                      String targetId, String taskType, String adPubId) {
        // Null arguments appear as the text "null", e.g. page=null, because string concatenation
        // keeps them.
        trackEvent(LogEventController.ACION_TASK, "enter_type=" + enterType + ",event_type=" + eventType
                + ",page=" + page + ",node_id=" + nodeId + ",target_id=" + targetId
                + ",task_type=" + taskType + ",ad_pubid=" + adPubId);
    }

    /**
     * Same format; EventUtils passes null page, res and pkgname for pushes, so they read "null"
     * here.
     */
    public static void trackBoostEvent(String adType, String page, String action, String res, String pkgname) {
        trackEvent(LogEventController.ACION_BOOST, "ad_type=" + adType + ",page=" + page + ",action=" + action
                + ",res=" + res + ",pkgname=" + pkgname);
    }

    public static long getAppUseTime() {
        return AppInstallHelper.getAppUseTime();
    }

    private static void trackEvent(String what, String params) {
        if (LogEventController.isClosed(what)) {
            return;
        }
        if (DLog.isDebug()) {
            DLog.d("DataAgent event " + what + ": " + params);
        }
    }
}
