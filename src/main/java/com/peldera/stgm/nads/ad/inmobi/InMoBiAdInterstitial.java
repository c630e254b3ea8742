/*
 * Adapts one InMobi interstitial placement to the InterstitialAdAdapter contract. loadAd parses
 * the placement id from adData.adId and builds a new InMobiInterstitial with its own listener from
 * createListener. The listener keeps the ready and loading flags and forwards load, click, show,
 * close and failure events to adsListener. show may display the ad only after a load succeeds, and
 * only once per load.
 */
package com.peldera.stgm.nads.ad.inmobi;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;

import java.util.Map;

public class InMoBiAdInterstitial extends InterstitialAdAdapter {
    private final String logTag = "InMoBiAdInterstitial";
    private InMobiInterstitial interstitial;

    @Override
    public void loadAd() {
        try {
            // With no current activity, no new interstitial is built, but one kept from an earlier
            // loadAd is still non-null and is loaded again below.
            if (BaseAgent.currentActivity != null) {
                if (!InMoBiAdSdk.init) {
                    InMoBiAdSdk.initAd();
                }
                String placementId = "";
                long placementIdL = 0;
                // The placement id is the part after the first underscore: "x_1234" gives 1234L.
                // Any exception while parsing or loading goes to onAdError.
                String[] parts = adData.adId.split("_");
                if (parts.length >= 1) {
                    placementId = parts[1];
                }
                placementIdL = Long.parseLong(placementId);
                interstitial = new InMobiInterstitial(BaseAgent.currentActivity, placementIdL, createListener());
            }

            if (interstitial != null) {
                loading = true;
                interstitial.load();
                adsListener.onAdStartLoad(adData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdInterstitial start load error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Shows only after a successful load. ready is cleared before show, so a second call
            // does nothing until the next load succeeds. The page is stored on adData first, so
            // later callbacks report it.
            if (ready && interstitial != null) {
                adData.page = page;
                ready = false;
                interstitial.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdInterstitial error", e);
        }
    }


    @Override
    public boolean isReady() {
        if (ready) {
            return true;
        }
        return false;
    }

    /**
     * Each loadAd call builds a new listener for its new interstitial; every callback acts on the
     * adapter's shared flags and adData.
     */
    private InterstitialAdEventListener createListener() {
        InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {

                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onAdLoadSucceeded");
                }
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                String error = InMoBiAdSdk.getErrorMsg(inMobiAdRequestStatus);
                ready = false;
                loading = false;
                adsListener.onAdNoFound(adData);
                DLog.d("InMoBiAdInterstitial onAdLoadFailed,error:" + error);

            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onAdReceived");
                }
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onAdWillDisplay");
                }
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onAdDisplayed");
                }
                // Only the show is reported here; ready was already cleared in show.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial,error:  on Ad  Show Failed!");
                }
                loading = false;
                ready = false;
                // A display failure goes out as an error with a null throwable, since the SDK
                // callback carries no exception.
                adsListener.onAdError(adData, "InMoBiAdInterstitial show failed", null);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onAdDismissed");
                }
                loading = false;
                ready = false;
                // Closing is the only path that sends onAdClosed; onUserLeftApplication clears the
                // same flags without telling adsListener.
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onUserLeftApplication");
                }
                loading = false;
                ready = false;
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onRewardsUnlocked");
                }
            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onRequestPayloadCreated");
                }

            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdInterstitial onRequestPayloadCreationFailed");
                }

            }
        };
        return eventListener;
    }

    @Override
    public String getName() {
        return "inmobi";
    }
}
