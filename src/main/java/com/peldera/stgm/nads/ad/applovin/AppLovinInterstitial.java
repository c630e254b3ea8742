// applovin is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.applovin;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class AppLovinInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "applovin";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
