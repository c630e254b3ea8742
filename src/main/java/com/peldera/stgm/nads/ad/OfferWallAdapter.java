/*
 * Offer-wall adapters only add a show step that tags adData with the page.
 */
package com.peldera.stgm.nads.ad;

import com.peldera.stgm.ads.model.AdBase;

public abstract class OfferWallAdapter extends AdAdapter {

    public void show(String page) {
        adData.page = page;
    }
}
