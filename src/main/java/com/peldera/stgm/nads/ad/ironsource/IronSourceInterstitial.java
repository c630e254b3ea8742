// ironsrc is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.ironsource;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;

public class IronSourceInterstitial extends InterstitialAdAdapter {
    @Override
    public String getName() {
        return "ironsrc";
    }

    @Override
    public boolean isReady() {
        // Always false, so this interstitial never reports ready.
        return false;
    }
}
