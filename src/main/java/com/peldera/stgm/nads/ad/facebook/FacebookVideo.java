// facebook is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.facebook;

import com.peldera.stgm.nads.ad.VideoAdAdapter;

public class FacebookVideo extends VideoAdAdapter {
    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
