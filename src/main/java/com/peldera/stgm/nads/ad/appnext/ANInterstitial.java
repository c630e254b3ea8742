// annative is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.appnext;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class ANInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "annative";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
