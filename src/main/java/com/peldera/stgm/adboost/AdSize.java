/*
 * Converts fixed banner heights in dp to pixels; a height of 0 marks the smart banner, which is
 * sized by screen height.
 */
package com.peldera.stgm.adboost;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 自有 banner 与原生广告的尺寸（高度，dp）；SMART_BANNER 的高度随屏幕高度
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize SMART_BANNER = new AdSize(0);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screen = metrics.heightPixels / metrics.density;
        // For the smart banner, screens up to 400 dp tall get 32 dp, those up to 720 dp get 50,
        // and taller ones get 90.
        int dp = height > 0 ? height : screen <= 400 ? 32 : screen <= 720 ? 50 : 90;
        // Rounds to the nearest pixel, e.g. 50 dp at density 1.5 gives 75.5, truncated to 75.
        return (int) (dp * metrics.density + 0.5f);
    }
}
