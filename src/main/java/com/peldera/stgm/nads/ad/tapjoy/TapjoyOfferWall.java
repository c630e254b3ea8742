/*
 * Wraps a Tapjoy placement as an offer wall. It follows the interstitial flow: check the
 * connection, take the placement name from adId, create the placement once, then request content.
 * The differences are that setActivity failures end the load before any start event, and
 * onAdStartLoad fires before the placement is created. ready is not tracked on load. Instead,
 * isReady asks the placement whether its content is ready. show records the page through
 * super.show before showing content.
 */
package com.peldera.stgm.nads.ad.tapjoy;

import android.text.TextUtils;

import com.peldera.stgm.nads.ad.OfferWallAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy Offerwall墙广告
 */
public class TapjoyOfferWall extends OfferWallAdapter {

    /**
     * Taken from the second "||" segment of adId. If adId has no separator it keeps its earlier
     * value, starting from empty.
     */
    private String placementName = "";
    private TJPlacement placement;

    @Override
    public void loadAd() {
        // Reports the error and starts a connection, so a later loadAd can succeed after TapjoySDK
        // finishes connecting.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }

        adId = adData.adId;
        if (!TextUtils.isEmpty(adId)) {
            // For example, "abc||Wall" gives placementName "Wall". The pipes are escaped because
            // split takes a regex.
            String[] adIdStr = adId.split("\\|\\|");
            if (adIdStr.length >= 2) {
                placementName = adIdStr[1];
            }

            loadOfferWall();
        } else {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall adData.adId is empty", null);
        }
    }

    private void loadOfferWall() {
        if (DLog.isDebug()) {
            DLog.d("TapjoyOfferWall loadOfferWall - Tapjoy.getPlacement --" + placementName);
        }

        // A failure to set the activity ends the load before onAdStartLoad, so the caller gets an
        // error with no start event.
        try {
            Tapjoy.setActivity(BaseAgent.currentActivity);
        } catch (Exception e) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall load ad Error!", e);
            return;
        }

        adsListener.onAdStartLoad(adData);

        // The placement and its two listeners are made only on the first load, and later loads
        // reuse them.
        if (placement == null) {
            try {
                placement = Tapjoy.getPlacement(placementName, createPlacementListener());
                placement.setVideoListener(createVideoListener());
            } catch (Exception ne) {
                loading = false;
                adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", ne);
                return;
            }
        }
        try {
            placement.requestContent();
        } catch (Exception neu) {
            loading = false;
            adsListener.onAdError(adData, "TapjoyOfferWall create Placement error!", neu);
        }
    }

    private TJPlacementListener createPlacementListener() {
        TJPlacementListener listener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjp) {
                // Content exists but is still downloading, so loading stays true until
                // onContentReady.
                if (tjp.isContentAvailable()) {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall has ad but not download finished!");
                    }
                } else {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall has no ad!");
                    }
                    loading = false;
                    adsListener.onAdNoFound(adData);
                }
            }

            @Override
            public void onRequestFailure(TJPlacement tjp, TJError tjError) {
                if (DLog.isDebug()) {
                    DLog.d("TapjoyOfferWall onRequestFailure!");
                }
                // Unlike the interstitial, ready is left unchanged here, since isReady does not
                // use it.
                loading = false;
                if (tjError != null) {
                    adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                } else {
                    adsListener.onAdError(adData, "error", null);
                }
            }

            @Override
            public void onContentReady(TJPlacement tjp) {
                // loading is always cleared, but success is reported only once the content has
                // downloaded. Otherwise no event is sent.
                loading = false;
                //下载完成，广告准备好播放
                if (tjp.isContentReady()) {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall ad download finished!!");
                    }
                    adsListener.onAdLoadSucceeded(adData);
                } else {
                    if (DLog.isDebug()) {
                        DLog.d("TapjoyOfferWall ad not download finished!!");
                    }
                }
            }

            @Override
            public void onContentShow(TJPlacement tjp) {
                adsListener.onAdShow(adData);
            }

            @Override
            public void onContentDismiss(TJPlacement tjp) {
                // ready is cleared on dismissal, although isReady reads the placement rather than
                // this flag.
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjp, TJActionRequest req, String i) {
            }

            @Override
            public void onRewardRequest(TJPlacement tjp, TJActionRequest req, String i, int r) {
            }
        };

        return listener;
    }

    private TJPlacementVideoListener createVideoListener() {
        TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
            @Override
            public void onVideoStart(TJPlacement tjp) {

            }

            @Override
            public void onVideoError(TJPlacement tjp, String message) {
                adsListener.onAdError(adData, message, null);
            }

            @Override
            public void onVideoComplete(TJPlacement tjp) {
                adsListener.onAdViewEnd(adData);
            }
        };

        return videoListener;
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the placement's own download state, so it becomes true without any
        // flag being set here.
        return placement != null && placement.isContentReady();
    }

    @Override
    public void show(String page) {
        // Without a placement, show only logs and returns, and super.show is not called.
        if (placement == null) {
            DLog.e("TapjoyOfferWall" + " show error! page = " + page);
            return;
        }
        // The parent's show runs before the content is shown. A showContent failure is reported
        // through onAdError and does not undo it.
        super.show(page);
        try {
            placement.showContent();
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        }
        if (DLog.isDebug()) {
            DLog.d("TapjoyOfferWall show");
        }
    }

    @Override
    public String getName() {
        return "tapjoy";
    }

    @Override
    public void onResume() {
        try {
            // Passes the host's resume to Tapjoy's lifecycle tracking, using the activity
            // BaseAgent holds.
            Tapjoy.onActivityStart(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // The pause counterpart, reported with the same BaseAgent activity.
            Tapjoy.onActivityStop(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }
}
