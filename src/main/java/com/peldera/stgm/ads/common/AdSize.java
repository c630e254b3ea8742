/*
 * Records the screen density and the banner size that fits the screen width, both set by init; the
 * pixel sizes are read from the application on demand.
 */
package com.peldera.stgm.ads.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.peldera.stgm.plugin.AppStart;

/**
 * 屏幕尺寸、密度和按屏幕宽度选的 banner 尺寸
 */
public class AdSize {
    public enum AdBannerSize {
        ADSIZE_UNIT_320, ADSIZE_UNIT_468, ADSIZE_UNIT_728
    }

    /**
     * Stays 0 until init runs.
     */
    public static float density;
    public static AdBannerSize adSize = AdBannerSize.ADSIZE_UNIT_320;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        float widthDp = metrics.widthPixels / metrics.density;
        // Picks the widest banner that fits the width in dp: 1080 px at density 3 is 360 dp,
        // giving 320; at density 1.5 it is 720 dp, giving 468.
        adSize = widthDp >= 728 ? AdBannerSize.ADSIZE_UNIT_728 : widthDp >= 468 ? AdBannerSize.ADSIZE_UNIT_468 : AdBannerSize.ADSIZE_UNIT_320;
    }

    /**
     * Read on each call rather than cached by init, so no init is needed.
     */
    public static int getWidthPixels() {
        return AppStart.mApp.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return AppStart.mApp.getResources().getDisplayMetrics().heightPixels;
    }
}
