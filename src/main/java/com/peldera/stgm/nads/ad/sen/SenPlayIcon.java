/*
 * Adapts the SEN play-icon SDK to the PlayIconAdapter contract by turning SDK callbacks into
 * adsListener events and keeping the inherited loading and ready flags in step. loadAd first needs
 * SenSDK.isInitAd. It then registers a fresh listener on the static SEN object and asks it to
 * prepare the placement mapped from adData.adId. The outcome arrives later through
 * onPlayIconAdAvailabilityChanged. show and hidePlayIconAd draw into the FrameLayout held by the
 * PlayIconManager singleton, so they do nothing but log until that container exists. isReady asks
 * the SDK directly instead of reading the ready flag.
 */
package com.peldera.stgm.nads.ad.sen;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sen.sdk.listener.PlayIconAdListener;
import com.sen.sdk.model.SENError;
import com.sen.sdk.sen.SEN;
import com.peldera.stgm.nads.ad.PlayIconAdapter;
import com.peldera.stgm.nads.manager.PlayIconManager;
import com.peldera.stgm.utils.DLog;

public class SenPlayIcon extends PlayIconAdapter {


    @Override
    public void loadAd() {
        // Without initialization the load ends at once: both flags are cleared so the caller is
        // not left waiting, and an error is reported in place of a start-load event.
        if (!SenSDK.isInitAd) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "senError: SenSdk is Uninitialized completion return!!!", null);
            return;
        }
        // SenSDK maps this adapter's adId to the SDK's own placement id, and every method that
        // calls SEN repeats this lookup.
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            //开始加载
            adsListener.onAdStartLoad(adData);
            // The listener is set on the static SEN object, so each load replaces the one
            // registered before it. Setting it before prepare ensures the availability callback
            // reaches this instance.
            SEN.setPlayIconOfferListener(createAdListener());
            SEN.preparePlayIconAd(senPlacementId);
        } catch (Exception e) {
            loading = false;
            DLog.e(e);
        }
    }

    @Override
    public boolean isReady() {
        // The SDK is queried on every call, so the result can differ from the ready field that the
        // callbacks maintain. Any exception counts as not ready.
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);
        try {
            if (!SEN.isPlayIconAdAvailable(senPlacementId)) {
                DLog.d("SenPlayIcon_isPlayIconAdAvailable -> false!");
                return false;
            }
        } catch (Exception e) {
            DLog.e(e);
            return false;
        }
        return true;
    }

    private PlayIconAdListener createAdListener() {
        PlayIconAdListener playIconAdListener = new PlayIconAdListener() {

            @Override
            public void onPlayIconAdDisplayed(String placementId) {
                // A displayed icon is used up: ready goes false, so another load is needed before
                // the next show.
                loading = false;
                ready = false;
                adsListener.onAdShow(adData);
            }

            @Override
            public void onPlayIconAdHided(String placementId) {
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPlayIconAdAvailabilityChanged(String placementId, boolean available, SENError error) {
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
            public void onPlayIconAdClicked(String placementId, String target) {
                loading = false;
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onPlayIconAdDisplayFailed(String placementId, SENError error) {
                // A display failure clears both flags and passes the SDK error's string form
                // through onAdError.
                loading = false;
                ready = false;
                adsListener.onAdError(adData, "senError: " + error, null);
            }
        };

        return playIconAdListener;
    }

    @Override
    public void show(Activity activity, int width, int height, int x, int y, int x_Offset, int y_Offset, int center, String page) {
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);
        // A null placement id makes show a silent no-op.
        if (senPlacementId == null) {
            return;
        }
        try {
            FrameLayout mFrameLayout = PlayIconManager.getInstance().mFrameLayout;
            if (mFrameLayout != null) {
                // The SDK takes x and y before width and height, which is the reverse of this
                // method's parameter order, so the arguments are reordered here.
                SEN.showPlayIconAd(activity, senPlacementId, mFrameLayout, x, y, width, height, x_Offset, y_Offset, center);
            } else {
                DLog.d("SenPlayIcon_showAd mFrameLayout is null !!");
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void hidePlayIconAd(Activity activity) {
        String senPlacementId = SenSDK.getSenPlacementId(adData.adId);
        if (senPlacementId == null) {
            return;
        }
        try {
            FrameLayout mFrameLayout = PlayIconManager.getInstance().mFrameLayout;
            if (mFrameLayout != null) {
                // Hiding uses the same shared FrameLayout that show drew into, so both must see
                // the same PlayIconManager container.
                SEN.hidePlayIconAd(senPlacementId, activity, mFrameLayout);
            } else {
                DLog.d("SenPlayIcon_hidePlayIconAd mFrameLayout is null !!");
            }
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public String getName() {
        return "sen";
    }
}
