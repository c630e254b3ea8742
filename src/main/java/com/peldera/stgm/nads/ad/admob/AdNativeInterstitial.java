// adnative is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.admob;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class AdNativeInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "adnative";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
