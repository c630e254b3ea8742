// fbidding is not in this build (no SDK; AdPlatform.isPlatformSdkIn says false): the smallest adapter that compiles, for AdAdapterFactory.
package com.peldera.stgm.nads.ad.fbidding;

import com.peldera.stgm.nads.ad.VideoAdAdapter;

public class FbiddingVideo extends VideoAdAdapter {
    @Override
    public String getName() {
        return "fbidding";
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
