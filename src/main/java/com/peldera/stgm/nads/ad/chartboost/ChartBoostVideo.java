// chartboost is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.chartboost;

import com.peldera.stgm.nads.ad.VideoAdAdapter;

public class ChartBoostVideo extends VideoAdAdapter {
    @Override
    public String getName() {
        return "chartboost";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
