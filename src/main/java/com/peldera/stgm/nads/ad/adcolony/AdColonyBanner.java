// adcolony is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.adcolony;

import android.view.View;

import com.peldera.stgm.nads.ad.BannerAdAdapter;

public class AdColonyBanner extends BannerAdAdapter {
    @Override
    public String getName() {
        return "adcolony";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public View getBannerView() {
        return null;
    }
}
