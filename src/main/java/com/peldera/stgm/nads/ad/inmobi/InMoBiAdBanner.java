/*
 * Adapts one InMobi banner placement to the BannerAdAdapter contract. loadAd takes the placement
 * id from adData.adId, builds a fresh InMobiBanner on the current activity, sizes it, and starts a
 * load. The shared eventListener turns SDK callbacks into the ready and loading flags and into
 * adsListener events. getBannerView then hands the loaded view out once per successful load.
 */
package com.peldera.stgm.nads.ad.inmobi;

import android.view.View;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.peldera.stgm.ads.common.AdSize;
import com.peldera.stgm.nads.ad.BannerAdAdapter;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.DeviceUtil;

import java.util.Map;

public class InMoBiAdBanner extends BannerAdAdapter {
    private final String logTag = "InMoBi banner";
    private InMobiBanner bannerView;
    /**
     * One listener instance is reused for every banner createBanner builds; its callbacks write
     * the adapter's ready and loading flags and report to adsListener with the current adData.
     */
    private BannerAdEventListener eventListener = new BannerAdEventListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onAdLoadSucceeded");
            }
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);

        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            // Clearing ready means a banner from an earlier successful load can no longer be taken
            // through getBannerView.
            ready = false;
            loading = false;
            String error = InMoBiAdSdk.getErrorMsg(inMobiAdRequestStatus);
            adsListener.onAdNoFound(adData);
            DLog.d("InMoBi banner onAdLoadFailed,error:" + error);
        }

        @Override
        public void onAdClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onAdDisplayed");
            }
            loading = false;
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            loading = false;
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onAdDismissed");
            }
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onUserLeftApplication");
            }
            loading = false;
        }

        @Override
        public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onRewardsUnlocked");
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onRequestPayloadCreated");
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
            if (DLog.isDebug()) {
                DLog.d("InMoBi banner onRequestPayloadCreationFailed");
            }
        }
    };

    @Override
    public void loadAd() {
        try {
            // The SDK is set up lazily on the first load; the static init flag keeps later loads
            // from setting it up again.
            if (!InMoBiAdSdk.init) {
                InMoBiAdSdk.initAd();
            }

            String placementId = "";
            long placementIdL;
            // The placement id is the text after the first underscore, so "x_1234" splits to ["x",
            // "1234"] and parses to 1234L. Any exception thrown while splitting, parsing or
            // loading is caught below and reported through onAdError.
            String[] parts = adData.adId.split("_");
            if (parts.length >= 1) {
                placementId = parts[1];
            }
            placementIdL = Long.parseLong(placementId);
            if (placementIdL > 0) {
                createBanner(placementIdL);
                // createBanner leaves bannerView null when there is no current activity, so no
                // load starts and onAdStartLoad is not sent.
                if (bannerView != null) {
                    bannerView.load();
                    loading = true;
                    if (DLog.isDebug()) {
                        DLog.d("InMoBi banner start load");
                    }
                    adsListener.onAdStartLoad(adData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBi banner start load error", e);
        }
    }

    @Override
    public View getBannerView() {
        DLog.d("InMoBi banner show, ready:" + ready);
        if (ready) {
            ready = false;
            return bannerView;
        }
        return null;
    }
    @Override
    public boolean isReady() {
        if (ready) {
            return true;
        }
        return false;
    }
    @Override
    public String getName() {
        return "inmobi";
    }

    /**
     * Any earlier banner is dropped and a new one is created for each load, but only while
     * BaseAgent.currentActivity is set.
     */
    private void createBanner(long placementId) {
        if (bannerView!=null){
            bannerView=null;
        }
        if (BaseAgent.currentActivity != null) {
            bannerView = new InMobiBanner(BaseAgent.currentActivity, placementId);
            bannerView.setListener(eventListener);
            bannerView.setLayoutParams(createLayoutParams());
            // With auto-refresh off, each banner shows only the ad this adapter asked for through
            // loadAd.
            bannerView.setEnableAutoRefresh(false);
            bannerView.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);
        }
    }

    /**
     * Pins the banner to the bottom centre of a RelativeLayout parent. The 320x50 defaults are raw
     * values used only if the computed array lacks two entries; computeBannerSize always returns
     * two.
     */
    private RelativeLayout.LayoutParams createLayoutParams() {
        int width = 320;
        int height = 50;
        int[] size = computeBannerSize();
        if (size.length == 2) {
            width = size[0];
            height = size[1];
        }
        if (DLog.isDebug()) {
            DLog.d("InMoBi banner width:" + width + " height:" + height);
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layout;
    }


    /**
     * Picks width and height in pixels. A tablet always gets 640x100 dp. Otherwise banner_style 0
     * gives 320x50 dp. Any other style gives full parent width at 90 dp for the 728 unit or 60 dp
     * for the 468 unit, and 320x50 dp for any other size. With density 2.0, a tablet gets
     * 1280x200.
     */
    private int[] computeBannerSize() {
        int[] size;
        boolean isPad = DeviceUtil.isPad(BaseAgent.currentActivity);
        if (isPad) {
            size = new int[]{toPixels(640), toPixels(100)};
        } else if (AdConfigService.banner_style == 0) {
            size = new int[]{toPixels(320), toPixels(50)};
        } else if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_728) {
            size = new int[]{RelativeLayout.LayoutParams.MATCH_PARENT, toPixels(90)};
        } else if (AdSize.adSize == AdSize.AdBannerSize.ADSIZE_UNIT_468) {
            size = new int[]{RelativeLayout.LayoutParams.MATCH_PARENT, toPixels(60)};
        } else {
            size = new int[]{toPixels(320), toPixels(50)};
        }
        return size;
    }

    /**
     * Scales dp by AdSize.density and truncates, so 50 at density 1.5 gives 75. A density of zero
     * or less returns the value unchanged.
     */
    private int toPixels(int value) {
        if (AdSize.density > 0) {
            return (int) (value * AdSize.density);
        }
        return value;
    }
}
