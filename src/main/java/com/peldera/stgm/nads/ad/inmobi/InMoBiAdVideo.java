/*
 * Runs an InMobi interstitial placement as a rewarded video. loadAd builds a new
 * InMobiInterstitial whose listener updates the inherited ready and loading flags and forwards
 * each event to adsListener. show plays the ad at most once per successful load.
 */
package com.peldera.stgm.nads.ad.inmobi;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.peldera.stgm.nads.ad.VideoAdAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;

import java.util.Map;

/**
 * InMobi 激励视频：InMobi 的插屏广告位，解锁奖励时给奖励
 */
public class InMoBiAdVideo extends VideoAdAdapter {
    private InMobiInterstitial video;

    @Override
    public void loadAd() {
        try {
            // Re-checked on every load while the flag is still false.
            if (!InMoBiAdSdk.init) {
                InMoBiAdSdk.initAd();
            }
            // The placement ID is the second underscore-separated part of adId, e.g. "x_123_y"
            // gives 123. A missing part or non-numeric text throws into the catch below, which
            // clears loading and reports onAdError.
            long placementId = Long.parseLong(adData.adId.split("_")[1]);
            // Each load replaces the previous interstitial and binds it to
            // BaseAgent.currentActivity.
            video = new InMobiInterstitial(BaseAgent.currentActivity, placementId, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                    // The flags change before the listener is told, so a listener that checks
                    // isReady sees the new state.
                    ready = true;
                    loading = false;
                    adsListener.onAdLoadSucceeded(adData);
                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                    ready = false;
                    loading = false;
                    if (DLog.isDebug()) {
                        DLog.d("InMoBiAdVideo onAdLoadFailed,error:" + InMoBiAdSdk.getErrorMsg(status));
                    }
                    adsListener.onAdNoFound(adData);
                }

                @Override
                public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    adsListener.onAdClicked(adData);
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                    adsListener.onAdShow(adData);
                }

                @Override
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    // Dismissal ends this ad, so another loadAd is needed before show works again.
                    ready = false;
                    adsListener.onAdClosed(adData);
                }

                @Override
                public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                    // The reward is forwarded only when the base adapter asked for one.
                    if (needRewarded) {
                        adsListener.onRewarded(adData);
                    }
                }
            });
            video.load();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            adsListener.onAdError(adData, "InMoBiAdVideo start load error", e);
        }
    }

    @Override
    public void show(String page) {
        if (ready && video != null) {
            super.show(page);
            // Cleared before playing, so a repeated show call cannot display the same ad twice.
            ready = false;
            video.show();
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "inmobi";
    }
}
