// facebook is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.facebook;

import android.view.View;

import com.peldera.stgm.nads.ad.BannerAdAdapter;

public class FacebookBanner extends BannerAdAdapter {
    @Override
    public String getName() {
        return "facebook";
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
