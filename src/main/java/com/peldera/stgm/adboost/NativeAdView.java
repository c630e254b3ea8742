/*
 * Banner view set to a 250 dp height; callers can still change the size before loadAd.
 */
package com.peldera.stgm.adboost;

import android.content.Context;

/**
 * 自有原生广告：BannerAdapter 的 MEDIUM_RECTANGLE（n1）样式
 */
public class NativeAdView extends BannerAdView {
    public NativeAdView(Context context) {
        super(context);
        setAdSize(AdSize.MEDIUM_RECTANGLE);
    }
}
