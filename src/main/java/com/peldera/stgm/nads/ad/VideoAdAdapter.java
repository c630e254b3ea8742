/*
 * Video adapters tag adData with the page on show and carry a needRewarded flag that defaults to
 * true.
 */
package com.peldera.stgm.nads.ad;

import com.peldera.stgm.ads.model.AdBase;

public abstract class VideoAdAdapter extends AdAdapter {
    public boolean needRewarded = true;

    public void show(String page) {
        adData.page = page;
    }
}
