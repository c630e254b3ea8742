/*
 * Decides whether logging for an event category is switched off, using the Constant.logSwitch map
 * of category name to flag.
 */
package com.peldera.stgm.data.utils;

import com.peldera.stgm.plugin.Constant;

public class LogEventController {

    public static final String ACION_START = "start";
    public static final String ACION_TASK = "task";
    public static final String ACION_BOOST = "boost";
    public static final String ACION_AD = "ad";
    public static final String ACION_AD_EFFECT = "ad_effect_analyze";
    public static final String ACION_GAME = "game";
    public static final String ACION_ACTIVE_TIME = "active_time";

    public static final String ACION_GOOGLE = "google_source";

    /**
     * ad and ad_effect_analyze are closed unless logSwitch has an entry for them. Any category is
     * closed when its own flag is 0, and one without an entry follows the "default" flag, so
     * {"default":0} closes "game" but {"default":0,"game":1} leaves it open; with no map, only the
     * two ad categories are closed.
     */
    public static boolean isClosed(String what) {
        if (ACION_AD.equals(what)) {
            if (Constant.logSwitch == null || !Constant.logSwitch.containsKey(ACION_AD)) {
                return true;
            }
        }
        if (ACION_AD_EFFECT.equals(what)) {
            if (Constant.logSwitch == null || !Constant.logSwitch.containsKey(ACION_AD_EFFECT)) {
                return true;
            }
        }

        if (Constant.logSwitch != null && Constant.logSwitch.containsKey(what)) {
            if (Constant.logSwitch.get(what) == 0) {
                return true;
            }
        } else if (Constant.logSwitch != null && Constant.logSwitch.containsKey("default")
                && Constant.logSwitch.get("default") == 0) {
            return true;
        }
        return false;
    }
}
