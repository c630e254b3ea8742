// fbidding is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.fbidding;

import android.view.View;

import com.peldera.stgm.nads.ad.BannerAdAdapter;

public class FbiddingBanner extends BannerAdAdapter {
    @Override
    public String getName() {
        return "fbidding";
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
