// admob is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.admob;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class AdMobInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
