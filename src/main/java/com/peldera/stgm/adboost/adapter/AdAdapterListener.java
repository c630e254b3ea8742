/*
 * Callback base for the adapters: error and click callbacks must be implemented, and the rest
 * default to no-ops. Banner and icon adapters deliver their view through the two-argument
 * onAdLoaded.
 */
package com.peldera.stgm.adboost.adapter;

import android.view.View;

import com.peldera.stgm.adboost.AdError;

public abstract class AdAdapterListener {
    public void onAdShow(AdAdapter adapter) {

    }

    public abstract void onAdError(AdAdapter adapter, AdError error);

    public abstract void onAdClicked(AdAdapter adapter);

    public void onAdClose(AdAdapter adapter) {

    }

    public void onAdLoaded(AdAdapter adapter) {

    }


    public void onAdLoaded(AdAdapter adapter, View adView) {

    }


}
