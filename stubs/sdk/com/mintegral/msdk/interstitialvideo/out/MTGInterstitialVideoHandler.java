// Stand-in for the Mintegral SDK (an ad network, not rebuilt): an interstitial video unit. load() fills it (unless
// MIntegralConstans.noFill); show() plays it as a user who taps it and closes it. Callbacks come on the main thread.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.MIntegralConstans;

public class MTGInterstitialVideoHandler {
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MIntegralConstans.noFill) {
                    listener.onVideoLoadFail("no fill");
                } else {
                    ready = true;
                    listener.onLoadSuccess(unitId);
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onShowFail("not ready");
                    return;
                }
                ready = false;
                listener.onAdShow();
                listener.onVideoAdClicked(unitId);
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true);
            }
        });
    }
}
