/*
 * Wraps the SDK rewarded-video handler in the shared video adapter contract. loadAd parses the
 * placement from adData.adId, ensures SDK setup, registers a connectivity receiver on the first
 * load of this instance, then creates a new handler for the current activity and loads it.
 * Callbacks drive the inherited ready and loading flags, and the close callback decides whether to
 * grant a reward before reporting the close.
 */
package com.peldera.stgm.nads.ad.mobvista;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.videocommon.download.NetStateOnReceive;
import com.peldera.stgm.ads.common.Constant;
import com.peldera.stgm.nads.ad.VideoAdAdapter;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;

public class MobvistaVideo extends VideoAdAdapter {

    /**
     * Recreated on each loadAd; show uses whichever handler was built last.
     */
    private MTGRewardVideoHandler rewardVideoHandler;
    /**
     * Kept after the first load so later loads skip registering another receiver.
     */
    private NetStateOnReceive netStateReceiver;
    private String placementId;

    @Override
    public void loadAd() {
        adId = adData.adId;
        if (!TextUtils.isEmpty(adId)) {
            String[] parts = adId.split("_");
            // A malformed adId here is only logged before returning, so adsListener sees neither
            // init nor error. For example "a_b_c" gives placementId "c", while "a_b" is rejected.
            if (parts.length != 3) {
                DLog.e("adId is  error " + adId);
                return;
            }
            placementId = parts[2];
        }
        adsListener.onAdInit(adData);
        if (!MobvistaSDK.initialized) {
            MobvistaSDK.initAd();
        }
        try {
            // Sets a static SDK flag to true on every load, before the handler is created.
            MIntegralConstans.IS_DOWANLOAD_FINSH_PLAY = true;

            if (netStateReceiver == null) {
                netStateReceiver = new NetStateOnReceive();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                AppStart.mApp.registerReceiver(netStateReceiver, filter);
            }

            rewardVideoHandler = new MTGRewardVideoHandler(BaseAgent.currentActivity, placementId);
            rewardVideoHandler.setRewardVideoListener(createRewardListener());
            rewardVideoHandler.load();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            // Failures after SDK setup are only logged, and onAdStartLoad is then not reported.
            DLog.e("loadAd error", e);
        }
    }

    @Override
    public void show(String page) {
        if (rewardVideoHandler != null) {
            adData.page = page;
            // ready is cleared before showing, so isReady turns false at once even if the show
            // then fails.
            this.ready = false;
            // With no reward id configured, the handler is shown with the fixed reward name
            // "Virtual Item" and amount "1"; otherwise the configured id is passed.
            if (TextUtils.isEmpty(Constant.mobvistaRewardID)) {
                rewardVideoHandler.show("Virtual Item", "1");
            } else {
                rewardVideoHandler.show(Constant.mobvistaRewardID);
            }
        }
    }

    private RewardVideoListener createRewardListener() {
        return new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String unitId) {
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onLoadSuccess(String unitId) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onLoadSuccess");
                }
            }

            @Override
            public void onVideoLoadFail(String message) {
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
            }

            @Override
            public void onShowFail(String message) {
                loading = false;
                ready = false;
                adsListener.onAdError(adData, message, null);
            }

            @Override
            public void onAdShow() {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                // A reward is reported only when the adapter asked for one through needRewarded
                // and the SDK says the video was watched to the end; the reward name and amount
                // given here are not used. onRewarded fires before onAdClosed.
                if (needRewarded && isCompleteView) {
                    adsListener.onRewarded(adData);
                }
                adsListener.onAdClosed(adData);
                loading = false;
                ready = false;
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onVideoComplete(String unitId) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onVideoComplete");
                }
            }

            @Override
            public void onEndcardShow(String unitId) {
                if (DLog.isDebug()) {
                    DLog.d("MobvistaVideo_onEndcardShow");
                }
            }
        };
    }

    @Override
    public boolean isReady() {
        // Returns the flag kept by the callbacks rather than querying the handler.
        return ready;
    }

    @Override
    public String getName() {
        return "mobvista";
    }
}
