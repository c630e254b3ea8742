/*
 * Wraps a Tapjoy placement as a rewarded video. loadAd needs a connected SDK; it builds the
 * placement and its listeners on the first call and requests content on every call. The listeners
 * map request, content and video events onto adsListener and the inherited ready and loading
 * flags. onResume and onPause forward activity start and stop to Tapjoy.
 */
package com.peldera.stgm.nads.ad.tapjoy;

import com.peldera.stgm.nads.ad.VideoAdAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy视频广告：视频播完给奖励
 */
public class TapjoyVideo extends VideoAdAdapter {
    private TJPlacement placement;

    @Override
    public void loadAd() {
        // Without a connected SDK the load fails at once: the error is reported, initialisation is
        // started, and loading is cleared so a later call can retry.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }
        try {
            Tapjoy.setActivity(BaseAgent.currentActivity);
            // The placement and its listeners are built once. Later loads reuse them and only
            // request content again.
            if (placement == null) {
                // The placement name is the text after the last "||" in adId, e.g. "a||b||name"
                // gives "name". When adId has no "||", the whole adId is used.
                String[] adIdStr = adData.adId.split("\\|\\|");
                placement = Tapjoy.getPlacement(adIdStr[adIdStr.length - 1], new TJPlacementListener() {
                    @Override
                    public void onRequestSuccess(TJPlacement tjp) {
                        // A successful request without content counts as no fill. When content is
                        // available, readiness waits for onContentReady.
                        if (!tjp.isContentAvailable()) {
                            loading = false;
                            adsListener.onAdNoFound(adData);
                        }
                    }

                    @Override
                    public void onRequestFailure(TJPlacement tjp, TJError tjError) {
                        loading = false;
                        ready = false;
                        adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                    }

                    @Override
                    public void onContentReady(TJPlacement tjp) {
                        loading = false;
                        // ready takes the SDK's value at this moment, and success is reported only
                        // if it is true. When it is false, loading is cleared and nothing is
                        // reported.
                        ready = tjp.isContentReady();
                        if (ready) {
                            adsListener.onAdLoadSucceeded(adData);
                        }
                    }

                    @Override
                    public void onContentShow(TJPlacement tjp) {
                        adsListener.onAdShow(adData);
                    }

                    @Override
                    public void onContentDismiss(TJPlacement tjp) {
                        ready = false;
                        adsListener.onAdClosed(adData);
                    }
                });
                placement.setVideoListener(new TJPlacementVideoListener() {
                    @Override
                    public void onVideoError(TJPlacement tjp, String message) {
                        // Video errors are reported without touching ready or loading.
                        adsListener.onAdError(adData, message, null);
                    }

                    @Override
                    public void onVideoComplete(TJPlacement tjp) {
                        // The view end is reported before the reward, and the reward is given only
                        // when needRewarded is set.
                        adsListener.onAdViewEnd(adData);
                        if (needRewarded) {
                            adsListener.onRewarded(adData);
                        }
                    }
                });
            }
            placement.requestContent();
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "TapjoyVideo load ad Error!", e);
        }
    }

    @Override
    public boolean isReady() {
        return placement != null && ready;
    }

    @Override
    public void show(String page) {
        // Unlike the InMobi adapter, this guards only on the placement existing, not on ready.
        if (placement != null) {
            super.show(page);
            placement.showContent();
            if (DLog.isDebug()) {
                DLog.d("TapjoyVideo show");
            }
        }
    }

    @Override
    public String getName() {
        return "tapjoy";
    }

    @Override
    public void onResume() {
        // Tapjoy is told the activity started or stopped from the resume and pause hooks.
        Tapjoy.onActivityStart(BaseAgent.currentActivity);
    }

    @Override
    public void onPause() {
        Tapjoy.onActivityStop(BaseAgent.currentActivity);
    }
}
