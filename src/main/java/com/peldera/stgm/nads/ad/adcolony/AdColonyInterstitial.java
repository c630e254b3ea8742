// adcolony is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.adcolony;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class AdColonyInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "adcolony";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
