// appnext is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.appnext;

import com.peldera.stgm.nads.ad.VideoAdAdapter;

public class AppnextVideo extends VideoAdAdapter {
    @Override
    public String getName() {
        return "appnext";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
