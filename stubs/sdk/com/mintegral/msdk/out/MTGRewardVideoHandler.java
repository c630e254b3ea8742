// Stand-in for the Mintegral SDK (an ad network, not rebuilt): a rewarded video unit. load() fills it (unless
// MIntegralConstans.noFill); show() plays it as a user who taps it, watches it to the end (unless
// MIntegralConstans.closeEarly) and closes it.
// Callbacks come on the main thread.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.MIntegralConstans;

public class MTGRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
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

    public void show(final String rewardId) {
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
                if (MIntegralConstans.closeEarly) {
                    listener.onAdClose(false, rewardId, 0f);
                    return;
                }
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true, rewardId, 1f);
            }
        });
    }

    /**
     * userId is ignored here; Mintegral passes it on for server-side reward verification.
     */
    public void show(String rewardId, String userId) {
        show(rewardId);
    }
}
