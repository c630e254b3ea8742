/*
 * Adapts the SEN rewarded-video SDK to VideoAdAdapter. loadAd checks SenSDK.isInitAd, sets a new
 * rewarded listener on the static SEN object and prepares the placement mapped from adData.adId.
 * Load results and playback events come back through that listener: availability changes set
 * ready, opening clears it, and start, reward and close are forwarded to adsListener. show plays
 * whatever the SDK holds for the placement. It does not check ready first.
 */
package com.peldera.stgm.nads.ad.sen;

import com.sen.sdk.listener.RewardedAdListener;
import com.sen.sdk.model.SENError;
import com.sen.sdk.sen.SEN;
import com.peldera.stgm.nads.ad.VideoAdAdapter;
import com.peldera.stgm.utils.DLog;

public class SenVideo extends VideoAdAdapter {

    @Override
    public void loadAd() {
        // Without initialization both flags are cleared and an error is reported at once, so no
        // start-load event is sent.
        if (!SenSDK.isInitAd) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "senError: SenSdk is Uninitialized completion return!!!", null);
            return;
        }
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);

        try {
            //开始加载
            adsListener.onAdStartLoad(adData);
            // The listener lives on the static SEN object, so each load replaces any earlier one.
            // It is registered before prepare so the availability callback for this load reaches
            // this instance.
            SEN.setRewardedAdListener(createRewardedAdListener());
            SEN.prepareRewardedAd(senPlacementId);
        } catch (Exception e) {
            // Only loading is cleared and nothing is reported, so the caller sees this failure
            // only in the log.
            loading = false;
            DLog.e(e);
        }
    }

    @Override
    public boolean isReady() {
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            // The SDK is asked on each call, independent of the ready field. An exception counts
            // as not ready.
            if (!SEN.isRewardedAdAvailable(senPlacementId)) {
                DLog.d("SenVideo_isRewardedAdAvailable -> false!");
                return false;
            }
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
        return true;
    }

    private RewardedAdListener createRewardedAdListener() {
        RewardedAdListener rewardedAdListener = new RewardedAdListener() {

            @Override
            public void onRewardedAdOpened(String placementId) {
                loading = false;
                // An opened video is used up, so ready is cleared and a new load is needed for the
                // next show.
                ready = false;
                adsListener.onAdShow(adData);
            }

            @Override
            public void onRewardedAdClosed(String placementId) {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error) {
                loading = false;
                if (available) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    ready = false;
                    if (error != null) {
                        if (error.getErrorCode() == 509) {
                            adsListener.onAdNoFound(adData);
                        } else {
                            DLog.d("SenVideo_available: -> false!" + "ad: " + error);
                        }
                    } else {
                        DLog.d("SenVideo_available: -> false!" + "ad: " + error);
                    }

                }
            }

            @Override
            public void onRewardedAdRewarded(String placementId, String rewardId, String rewardName, String amount) {
                // Only adData reaches the listener. The reward id, name and amount from the SDK
                // are not forwarded.
                adsListener.onRewarded(adData);
            }

            @Override
            public void onRewardedAdShowFailed(String placementId, SENError error) {
                // A show failure clears both flags so the adapter can be loaded again.
                loading = false;
                ready = false;
                adsListener.onAdError(adData, "senError: " + error, null);
            }

            @Override
            public void onRewardedAdClicked(String placementId, String target) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onRewardedAdStarted(String placementId) {
                // The start of playback is reported as a view, separate from the earlier onAdShow
                // sent when the video opened.
                adsListener.onAdView(adData);
            }

            @Override
            public void onRewardedAdEnded(String placementId) {

            }
        };

        return rewardedAdListener;
    }

    @Override
    public void show(String page) {
        // page is stored on adData before showing, so callbacks that fire during playback carry
        // the page it was shown from.
        adData.page = page;
        try {
            SEN.showRewardedAd(SenSDK.getSenPlacementId(adData.adId));
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public String getName() {
        return "sen";
    }
}
