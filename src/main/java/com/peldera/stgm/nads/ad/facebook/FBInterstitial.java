// fbnative is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.facebook;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class FBInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "fbnative";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
