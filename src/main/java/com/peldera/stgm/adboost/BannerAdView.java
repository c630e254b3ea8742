/*
 * A frame layout that hosts the view its own BannerAdapter builds. loadAd hands the current size
 * and a listener to the adapter; on success the adapter's view replaces this layout's children and
 * ready is set, while an error clears ready. Loads, errors, clicks and showAd are passed on to the
 * optional AdListener.
 */
package com.peldera.stgm.adboost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldera.stgm.adboost.adapter.AdAdapter;
import com.peldera.stgm.adboost.adapter.AdAdapterListener;
import com.peldera.stgm.adboost.adapter.BannerAdapter;
import com.peldera.stgm.adboost.listener.AdListener;

/**
 * 自有 banner：BannerAdapter 做好的视图放在这里
 */
public class BannerAdView extends FrameLayout {
    private final BannerAdapter adapter = new BannerAdapter();
    private AdListener listener;
    private AdSize adSize = AdSize.BANNER;
    /**
     * Starts false, and the last load callback sets it: true after a success, false after an
     * error.
     */
    private boolean ready;

    public BannerAdView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd() {
        // Size and listener are set again on each load, so a setAdSize call takes effect from the
        // next loadAd.
        adapter.setAdSize(adSize);
        adapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoaded(AdAdapter a, View adView) {
                // Drops the old ad view so a reload replaces the previous ad.
                removeAllViews();
                addView(adView);
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdError(AdAdapter a, AdError error) {
                ready = false;
                if (listener != null) {
                    listener.onAdError(error.message);
                }
            }

            @Override
            public void onAdClicked(AdAdapter a) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        adapter.loadBannerAd(getContext());
    }

    public void showAd() {
        // onAdShow fires right after the adapter is asked to show, whether or not a load has
        // succeeded.
        adapter.showAd();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public boolean isReady() {
        return ready;
    }
}
