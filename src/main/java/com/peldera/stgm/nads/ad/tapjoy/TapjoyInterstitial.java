/*
 * Wraps a Tapjoy placement as an interstitial. loadAd needs a connected Tapjoy SDK and otherwise
 * starts TapjoySDK.initAd. It takes the placement name from adId, and loadPlacement creates the
 * TJPlacement the first time, attaches its listeners and requests content. A load finishes in two
 * steps: onRequestSuccess says whether content exists, and onContentReady says when it has
 * downloaded and sets ready. The placement is kept in a field and reused by later loads. onResume
 * and onPause pass activity start and stop to Tapjoy.
 */
package com.peldera.stgm.nads.ad.tapjoy;

import android.text.TextUtils;

import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

/**
 * Tapjoy插屏广告
 */
public class TapjoyInterstitial extends InterstitialAdAdapter {

    /**
     * Stays empty when adId has no "||" separator, and it is only read when the placement is first
     * created.
     */
    private String placementName = "";
    /**
     * Created lazily on the first load. Its listeners are bound at creation and never replaced.
     */
    private TJPlacement placement;

    @Override
    public void loadAd() {
        // When not connected, an error is reported and a connection is started. A later loadAd can
        // succeed once onConnectSuccess has run, and initAd itself ignores repeat calls while
        // initializing is set.
        if (!Tapjoy.isConnected()) {
            adsListener.onAdError(adData, "TapjoySDK not init", null);
            TapjoySDK.initAd();
            loading = false;
            return;
        }

        adId = adData.adId;
        if (!TextUtils.isEmpty(adId)) {
            // The pipes are escaped because split takes a regex. For example, "abc||Main" splits
            // into ["abc", "Main"], giving placementName "Main". With no separator the array has
            // one entry and placementName keeps its earlier value.
            String[] adIdStr = adId.split("\\|\\|");
            if (adIdStr.length >= 2) {
                placementName = adIdStr[1];
            }

            loadPlacement();
        } else {
            loading = false;
            adsListener.onAdError(adData, "TapjoyInterstitial adData.adId is empty", null);
        }
    }

    /**
     * 加载广告
     */
    private void loadPlacement() {
        try {
            // Tapjoy is given the current activity before any placement work.
            Tapjoy.setActivity(BaseAgent.currentActivity);
            // Only the first successful load builds the placement, so a different placementName on
            // later loads has no effect.
            if (placement == null) {
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial getPlacement --" + placementName);
                }
                try {
                    placement = Tapjoy.getPlacement(placementName, new TJPlacementListener() {
                        @Override
                        public void onRequestSuccess(TJPlacement tjp) {
                            // Content exists but has not downloaded yet, so loading stays true and
                            // the result is awaited in onContentReady.
                            if (tjp.isContentAvailable()) {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has ad but not download finished!");
                                }
                            } else {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial has no ad!");
                                }
                                loading = false;
                                adsListener.onAdNoFound(adData);
                            }
                        }

                        @Override
                        public void onRequestFailure(TJPlacement tjp, TJError tjError) {
                            if (DLog.isDebug()) {
                                DLog.d("TapjoyInterstitial onRequestFailure!");
                            }
                            loading = false;
                            ready = false;
                            if (tjError != null) {
                                adsListener.onAdError(adData, "error code =" + tjError.code + ",msg=" + tjError.message, null);
                            } else {
                                adsListener.onAdError(adData, "error", null);
                            }
                        }

                        @Override
                        public void onContentReady(TJPlacement tjp) {
                            // loading is cleared either way. If the content still isn't ready, no
                            // event is sent and ready stays as it was.
                            loading = false;
                            //下载完成，广告准备好播放
                            if (tjp.isContentReady()) {
                                ready = true;
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad download finished!!");
                                }
                                adsListener.onAdLoadSucceeded(adData);
                            } else {
                                if (DLog.isDebug()) {
                                    DLog.d("TapjoyInterstitial ad not download finished!!");
                                }
                            }
                        }

                        @Override
                        public void onContentShow(TJPlacement tjp) {
                            adsListener.onAdShow(adData);
                        }

                        @Override
                        public void onContentDismiss(TJPlacement tjp) {
                            // Dismissal clears ready, so the next show needs a fresh load.
                            ready = false;
                            adsListener.onAdClosed(adData);
                        }

                        @Override
                        public void onPurchaseRequest(TJPlacement tjp, TJActionRequest req, String i) {
                            DLog.d("TapjoyInterstitial_onPurchaseRequest");
                        }

                        @Override
                        public void onRewardRequest(TJPlacement tjp, TJActionRequest req, String i, int r) {
                            DLog.d("TapjoyInterstitial_onRewardRequest");
                        }
                    });
                } catch (Exception ne) {
                    // The early return skips the video listener and requestContent. placement
                    // stays null, so the next load tries creation again.
                    loading = false;
                    ready = false;
                    adsListener.onAdError(adData, "TapjoyInterstitial create Placement error!", ne);
                    return;
                }
                //设置视频播放进度监听器
                placement.setVideoListener(createVideoListener());
            }

            //在分配对象之后，开发者的第一步是通过tjplacement.requestcontent（）请求广告内容
            placement.requestContent();
            // The start-load event is sent only once requestContent has returned without throwing.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "TapjoyInterstitial load ad Error!", e);
        }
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
        // Depends on the ready flag, which onContentReady sets and which request failure and
        // dismissal clear.
        return placement != null && ready;
    }

    @Override
    public void show(String page) {
        try {
            // With no placement, show silently does nothing and page is not recorded.
            if (placement != null) {
                adData.page = page;
                placement.showContent();
                if (DLog.isDebug()) {
                    DLog.d("TapjoyInterstitial show");
                }
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "show error!", e);
        }
    }

    @Override
    public String getName() {
        return "tapjoy";
    }

    @Override
    public void onResume() {
        try {
            // Keeps Tapjoy's activity lifecycle tracking in step with the host's resume, using the
            // activity BaseAgent holds.
            Tapjoy.onActivityStart(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }

    @Override
    public void onPause() {
        try {
            // The pause counterpart of onResume, reported with the same BaseAgent activity.
            Tapjoy.onActivityStop(BaseAgent.currentActivity);
        } catch (Exception e) {
            DLog.e(e);
        }
    }
}
