/*
 * Tests the ad layer end to end. A local Backend serves the ad config, AdConfigService fetches and
 * parses it, AdManager builds one adapter per network and type, and AdCtrlManager picks the
 * adapter the game gets for a type and page. The start helper puts a config into the backend,
 * resets the state the singletons keep between tests and waits for HTTP. The network classes
 * expose static switches (noFill, closeEarly) that tests flip to force failures, and tearDown
 * resets them. Time rules are driven by moving stored timestamps back and idling the main looper,
 * and callbacks are checked by scanning the log under the stgm tag.
 */
package com.peldera.stgm.nads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.mintegral.msdk.MIntegralConstans;
import com.peldera.stgm.R;
import com.peldera.stgm.Sdk;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.nads.ad.AdAdapter;
import com.peldera.stgm.nads.ad.BannerAdAdapter;
import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.nads.ad.NativeAdAdapter;
import com.peldera.stgm.nads.ad.OfferWallAdapter;
import com.peldera.stgm.nads.ad.PlayIconAdapter;
import com.peldera.stgm.nads.ad.VideoAdAdapter;
import com.peldera.stgm.nads.manager.PlayIconManager;
import com.peldera.stgm.nads.model.AdDelay;
import com.peldera.stgm.nads.model.AdsData;
import com.peldera.stgm.nads.service.AdConfigService;
import com.peldera.stgm.nads.service.AdCtrlManager;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.server.Backend;
import com.sen.sdk.sen.SEN;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Backend backend;
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() throws Exception {
        // A fresh backend for each test, closed in tearDown.
        backend = new Backend();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        // These statics outlive a test, so each is put back to its default, along with the screen
        // direction, the boost module and the video/task weight.
        InMobiAdRequestStatus.noFill = SEN.noFill = Tapjoy.noFill = MIntegralConstans.closeEarly = false;
        com.peldera.stgm.ads.common.Constant.screenDirection = 0;
        AdManager.sAdBoostModule = null;
        AdConfigService.videoTaskWeight = null;
    }

    /** Starts the game against the backend (serving this ad config, single quotes for double; null: its own) and lets the ads load. */
    private void start(String adConfig) throws Exception {
        if (adConfig != null) {
            backend.data.put("ad_config.json", adConfig.replace('\'', '"'));
        }
        // the singletons outlive a test: fetch the ad config again, make new adapters
        AdConfigService.lastUpdataTime = 0;
        AdManager.getInstance().allAdApters.clear();
        // SERVER_DOMAIN points the SDK at the local backend, so the config fetch reads the data
        // set above.
        game = Sdk.start("SERVER_DOMAIN", backend.domain());
        // Waits for the config fetch and the requests it starts, so the asserts that follow see
        // the config applied.
        Sdk.awaitHttp();
    }

    /**
     * AdManager's adapter for this network and ad type. It may be null when none was created,
     * which the close_init check allows for.
     */
    private static AdAdapter adapter(String type, String network) {
        return AdManager.getInstance().getCreatedAdAdapter(new AdBase(network, type));
    }

    /**
     * Advances Robolectric's main looper clock by the given time and runs the tasks that fall due;
     * 0 runs only what is already due.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void adConfigFromTheBackendIsStoredAndParsedAnInvalidOneIsRefusedAndRetriedInAnHour() throws Exception {
        start("{'adopt':{'video':{'adnet':[{'name':'sen'}]}}}"); // no placement_id
        AdConfigService service = AdConfigService.getInstance();
        // The refused config is not cached.
        assertNull(AppStart.cache.getString("LAST_AD_CONFIG_DATA"));
        // so the built-in config: its networks (admob, unityads, ironsrc) are not in this build
        assertTrue(service.getAdPlatformList().isEmpty());
        // The built-in config sets video's max fill to 3; the map is keyed by the type name's
        // hashCode.
        assertEquals(3, service.adMaxFillMap.get("video".hashCode()));

        // With its data cleared, the backend answers with its own config.
        backend.data.clear();
        service.checkUpdateData();
        Sdk.awaitHttp();
        assertNull(AppStart.cache.getString("LAST_AD_CONFIG_DATA")); // not within the hour
        // Moves the last fetch back 3601 seconds, past the hour, so the next check fetches again.
        AdConfigService.lastUpdataTime -= 3601;
        service.checkUpdateData();
        Sdk.awaitHttp();
        assertTrue(AppStart.cache.getString("LAST_AD_CONFIG_DATA").contains("senVideoPlacement"));
        // The backend's own config lists 11 platforms, and its tapjoy key is read out as well.
        assertEquals(11, service.getAdPlatformList().size());
        assertEquals("TAPJOY_SDK_KEY", service.tapjoyAppKey);
        assertTrue(adapter("offerwall", "tapjoy").isReady());
        assertTrue(adapter("interstitial", "tapjoy").isReady());
        assertNull(adapter("interstitial", "mobvista").getAdData()); // max_filled 2: inmobi and tapjoy
    }

    @Test
    public void eachTypeLoadsUpToMaxFilledOneAdPerNetworkWithTimeOutAndBackOff() throws Exception {
        // sen answers every load with no fill until the switch is turned off below.
        SEN.noFill = true;
        // close_init keeps tapjoy from starting, close_load stops inmobi from loading
        // interstitials, and video may hold 2 fills from four placements tried in score order.
        start("{'adctrl':{'close_init':[{'value':'tapjoy'}],'close_load':[{'condition':'adtype_in:interstitial','value':'inmobi'}]},"
                + "'adopt':{'video':{'max_filled':2,'adnet':[{'name':'mobvista','placement_id':'hangs','score':3},"
                + "{'name':'sen','placement_id':'k_s_v1','score':2},{'name':'sen','placement_id':'k_s_v2','score':1.5},"
                + "{'name':'inmobi','placement_id':'1_7','score':1}]},"
                + "'interstitial':{'adnet':[{'name':'inmobi','placement_id':'1_8'}]},'offerwall':{'adnet':[{'name':'tapjoy','placement_id':'K||W'}]}}}");
        AdAdapter mobvista = adapter("video", "mobvista");
        AdAdapter sen = adapter("video", "sen");
        assertTrue(mobvista.loading); // its adId is malformed: it never answers
        assertEquals("k_s_v2", sen.getAdData().adId); // sen had no fill for either placement, one at a time
        assertFalse(sen.isReady());
        assertTrue(adapter("video", "inmobi").isReady()); // so the next one
        assertNull(adapter("interstitial", "inmobi").getAdData()); // close_load
        AdAdapter tapjoy = adapter("offerwall", "tapjoy");
        assertTrue(tapjoy == null || tapjoy.getAdData() == null); // close_init

        // Moving the load start back 30 seconds lets the next looper pass treat the hanging load
        // as timed out.
        mobvista.getAdData().adStartLoadTime -= 30000;
        SEN.noFill = false;
        idleSeconds(1);
        assertFalse(mobvista.loading); // timed out
        assertTrue(mobvista.getAdData().lastLoadFailedTime > 0);
        assertFalse(sen.isReady()); // failed less than 60 s ago
        // Only sen's failure times move back 60 seconds, so its back-off ends while the others
        // stay in theirs.
        for (AdsData ad : AdConfigService.getInstance().allAdDatas.get("video".hashCode())) {
            ad.lastLoadFailedTime -= "sen".equals(ad.name) ? 60000 : 0;
        }
        idleSeconds(1);
        assertTrue(sen.isReady());
        // The new load begins again from the higher score, so k_s_v1 (score 2) is tried before
        // k_s_v2 (1.5).
        assertEquals("k_s_v1", sen.getAdData().adId);
    }

    @Test
    public void theGameGetsTheAdThatRulesPickAndShowsItThroughEachNetwork() throws Exception {
        // frequency start:2,len:1 governs counted checks. Each page named after a network hides
        // the other three networks, so show("video", "tapjoy") reaches tapjoy. The page "closed"
        // hides interstitial, and close_mutex keeps video off while a play icon is up.
        start("{'adctrl':{'frequency':[{'value':'start:2,len:1'}],'close_show':["
                + "{'condition':'page_in:inmobi','value':'tapjoy,mobvista,sen'},{'condition':'page_in:tapjoy','value':'inmobi,mobvista,sen'},"
                + "{'condition':'page_in:mobvista','value':'inmobi,tapjoy,sen'},{'condition':'page_in:sen','value':'inmobi,tapjoy,mobvista'},"
                + "{'condition':'page_in:closed','value':'interstitial'}],'close_mutex':[{'condition':'adtype_in:video','value':'playicon'}]},"
                + "'adopt':{'banner':{'adnet':[{'name':'inmobi','placement_id':'1_2'}]},'native':{'adnet':[{'name':'inmobi','placement_id':'1_3'}]},"
                + "'interstitial':{'max_filled':3,'adnet':[{'name':'inmobi','placement_id':'1_1','score':3,'max_impressions':[{'value':3}]},"
                + "{'name':'tapjoy','placement_id':'K||I','score':2},{'name':'mobvista','placement_id':'a_b_i','score':1}]},"
                + "'video':{'max_filled':4,'adnet':[{'name':'inmobi','placement_id':'1_4','score':4},{'name':'tapjoy','placement_id':'K||V','score':3},"
                + "{'name':'sen','placement_id':'k_s_v','score':2},{'name':'mobvista','placement_id':'a_b_v','score':1}]},"
                + "'offerwall':{'adnet':[{'name':'tapjoy','placement_id':'K||O'}]},'playicon':{'adnet':[{'name':'sen','placement_id':'k_s_p'}]}}}");
        AdCtrlManager ctrl = AdCtrlManager.getInstance();
        Constant.appStartTime = System.currentTimeMillis(); // the loads above may take longer than start_delay here
        assertNull(ctrl.getAdAdapter("video", "main")); // start_delay
        // Moves the app start back past the 3 second start_delay, so ads are offered from here on.
        Constant.appStartTime -= 3001;

        assertEquals("inmobi Show Clicked Rewarded Closed", show("video", "main")); // the best score
        // On a page named after a network, close_show removes the other networks, so that
        // network's adapter is picked even though it does not score best.
        assertEquals("tapjoy Show Rewarded Closed", show("video", "tapjoy"));
        assertEquals("sen Show Clicked Rewarded Closed", show("video", "sen"));
        assertEquals("mobvista Show Clicked Rewarded Closed", show("video", "mobvista"));
        MIntegralConstans.closeEarly = true; // closed before its end: no reward
        assertEquals("mobvista Show Clicked Closed", show("video", "mobvista"));
        assertEquals("tapjoy Show Closed", show("interstitial", "tapjoy"));
        assertEquals("mobvista Show Clicked Closed", show("interstitial", "mobvista"));
        assertEquals("tapjoy Show Closed", show("offerwall", "main"));
        assertEquals("inmobi Show Clicked", show("banner", "main"));
        assertEquals("inmobi Show Clicked Clicked", show("native", "main")); // a tap each
        // centred, a native ad sits in the same spot in either landscape direction
        NativeAdAdapter nativeAd = (NativeAdAdapter) adapter("native", "inmobi");
        com.peldera.stgm.ads.common.Constant.screenDirection = 3;
        // With -1 for both coordinates the ad is centred, so its translation should not depend on
        // the screen direction.
        nativeAd.show(600, 300, -1, -1, "main");
        View view = nativeAd.getNativeView();
        String spot = view.getTranslationX() + "," + view.getTranslationY();
        com.peldera.stgm.ads.common.Constant.screenDirection = 5;
        nativeAd.show(600, 300, -1, -1, "main");
        assertEquals(spot, view.getTranslationX() + "," + view.getTranslationY());
        assertEquals("sen Show Clicked", show("playicon", "main"));
        assertNull(ctrl.getAdAdapter("video", "main")); // close_mutex: not while the play icon is on screen
        ((PlayIconAdapter) adapter("playicon", "sen")).hidePlayIconAd(game.get());
        // The hide runs on the main looper; idling lets it finish before video is asked for again.
        idleSeconds(0);
        assertNotNull(ctrl.getAdAdapter("video", "main"));

        // a fill older than ad_timeout is not shown, and loaded again
        adapter("video", "inmobi").getAdData().adLoadedTime -= 3600 * 1000L;
        // The stale inmobi fill is skipped and the next best score, tapjoy, is picked.
        assertEquals("tapjoy", ctrl.getAdAdapter("video", "main").getName());
        // One looper second lets inmobi load again, so it leads once more.
        idleSeconds(1);
        assertEquals("inmobi", ctrl.getAdAdapter("video", "main").getName());

        // the bookkeeping of a show: impressions (kept), gap, frequency
        assertTrue(ctrl.check("interstitial", "main", false)); // only looks: counts nothing
        assertTrue(ctrl.check("interstitial", "main", true)); // start:2,len:1
        assertFalse(ctrl.check("interstitial", "main", true));
        assertFalse(ctrl.check("interstitial", "main", true)); // no show followed the check before
        assertEquals("inmobi Show Clicked Closed", show("interstitial", "inmobi"));
        // Lets some time pass after the show while it is still within the 1 second ad_gap.
        Thread.sleep(2);
        assertTrue(ctrl.hasGapCtrl("interstitial", "main")); // ad_gap 1 s
        // A last show 1001 ms ago is just past the 1 second ad_gap, so the gap no longer applies.
        AdConfigService.getInstance().adLastShowTimeMap.put("interstitial", System.currentTimeMillis() - 1001);
        assertFalse(ctrl.hasGapCtrl("interstitial", "main"));
        assertFalse(ctrl.check("interstitial", "main", true)); // reset by the show
        assertEquals("inmobi Show Clicked Closed", show("interstitial", "inmobi"));
        assertEquals("inmobi Show Clicked Closed", show("interstitial", "inmobi"));
        assertNull(ctrl.getAdAdapter("interstitial", "inmobi")); // max_impressions 3
        // Re-reading the local config shows that the impression count was saved: three inmobi
        // interstitial shows.
        AdConfigService.getInstance().loadLocalConfig();
        assertEquals(3, AdConfigService.getInstance().allAdDatas.get("interstitial".hashCode()).get(0).current_impressions.had_impressions);
        assertNull(ctrl.getAdAdapter("interstitial", "closed")); // close_show names the type

        // A cached app config whose ad_weight for the default type is 0:100, read by
        // initAdStrategyConfigs.
        AppStart.cache.put("last_app_cfg", "{\"adtype_ctrl\":{\"ad_weight\":[{\"adtype\":\"default\",\"weight\":\"0:100\"}]}}");
        AdConfigService.getInstance().initAdStrategyConfigs();
        assertNull(ctrl.getAdAdapter("video", "main")); // weight: self-promotion only
    }

    /** Shows what getAdAdapter picks as a game does; returns the network and the callbacks that arrived at AdManager. */
    private String show(String type, String page) {
        AdAdapter ad = AdCtrlManager.getInstance().getAdAdapter(type, page);
        // Clears the log so that only this show's callbacks are collected below.
        ShadowLog.clear();
        if (ad instanceof InterstitialAdAdapter) {
            ((InterstitialAdAdapter) ad).show(page);
        } else if (ad instanceof VideoAdAdapter) {
            ((VideoAdAdapter) ad).show(page);
        } else if (ad instanceof OfferWallAdapter) {
            ((OfferWallAdapter) ad).show(page);
        } else if (ad instanceof BannerAdAdapter) {
            // The banner is put on screen with its own layout params before it is clicked.
            View banner = ((BannerAdAdapter) ad).getBannerView();
            game.get().addContentView(banner, banner.getLayoutParams());
            banner.performClick();
        } else if (ad instanceof NativeAdAdapter) {
            ((NativeAdAdapter) ad).show(-1, -1, -1, -1, page);
            ((NativeAdAdapter) ad).getNativeView().findViewById(R.id.peldera_nativeAdCallToAction).performClick();
            ((NativeAdAdapter) ad).getNativeView().findViewById(R.id.peldera_view).performClick(); // the ad's own area
        } else {
            ((PlayIconAdapter) ad).show(game.get(), 96, 48, 10, 20, 0, 0, 0, page);
            // The play icon is added on the main looper, so the looper is idled before its view is
            // read.
            idleSeconds(0);
            View icon = PlayIconManager.getInstance().mFrameLayout.getChildAt(0);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) icon.getLayoutParams();
            // The icon's size and margins come from the show arguments: 96 by 48 at left 10, top
            // 20.
            assertEquals("96x48 at 10,20", at.width + "x" + at.height + " at " + at.leftMargin + "," + at.topMargin);
            icon.performClick();
        }
        // Runs callbacks posted to the main looper, so they are logged before the scan.
        idleSeconds(0);
        StringBuilder seen = new StringBuilder(ad.getName());
        // Matches both the onAd and on prefixes and captures the event name; the type in the
        // pattern keeps out other types' callbacks. A line starting "NGAds_AdManager_onAdClicked:
        // video_" adds "Clicked" for type video.
        Pattern callback = Pattern.compile("NGAds_AdManager_(?:onAd|on)(Show|Clicked|Rewarded|Closed): " + type + "_");
        // Logs are read in the order they were written, so the result lists callbacks in the order
        // they arrived.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stgm")) {
            Matcher m = callback.matcher(item.msg);
            if (m.find()) {
                seen.append(' ').append(m.group(1));
            }
        }
        return seen.toString();
    }

    @Test
    public void aLoadWithoutAFillOrAPlacementAndAnEmptyConfigEachEndAsAFailure() throws Exception {
        // Tapjoy answers loads with no content until tearDown.
        Tapjoy.noFill = true;
        start("{'adctrl':{},'adopt':{'native':{'adnet':[{'name':'inmobi','placement_id':'7'}]},'offerwall':{'adnet':[{'name':'tapjoy','placement_id':'K||O'}]}}}");
        assertTrue(adapter("native", "inmobi").getAdData().lastLoadFailedTime > 0); // no '_' in its id: an error, no crash
        AdAdapter offerwall = adapter("offerwall", "tapjoy");
        assertFalse(offerwall.loading); // no content
        assertTrue(offerwall.getAdData().lastLoadFailedTime > 0);

        AdManager.getInstance().allAdApters.clear(); // an empty answer: the config in hand is set up again all the same
        // An empty body from the backend.
        backend.data.put("ad_config.json", "");
        AdConfigService.lastUpdataTime = 0;
        AdConfigService.getInstance().checkUpdateData();
        Sdk.awaitHttp();
        // The config already in hand builds the adapters again after they were cleared.
        assertNotNull(adapter("offerwall", "tapjoy"));
    }

    @Test
    public void videoOrTaskGiftOfferDelayAndGapComeFromTheConfigs() throws Exception {
        // Uses the backend's own config.
        start(null);
        AdConfigService service = AdConfigService.getInstance();
        assertEquals(-1, service.hasVideoOrTask("main")); // start_delay: no video yet, no self-promotion module
        Constant.appStartTime -= 3001;
        // Past start_delay a video is ready, so the answer is 0.
        assertEquals(0, service.hasVideoOrTask("main"));
        Constant.appStartTime += 3001;
        AdManager.sAdBoostModule = () -> true;
        assertEquals(-1, service.hasVideoOrTask("main")); // video:task weight 100:0 by default
        AdConfigService.videoTaskWeight = "0:100";
        // A weight of 0:100 picks the task, so the answer is 1.
        assertEquals(1, service.hasVideoOrTask("main"));
        Constant.appStartTime -= 3001;
        AdConfigService.videoTaskWeight = "0:1";
        assertEquals(1, service.hasVideoOrTask("main")); // a video is ready, but its weight is 0
        Constant.appStartTime += 3001;

        // The offer comes from tapjoy in the backend's config; it has no gift, so the answer is an
        // empty string.
        assertEquals("tapjoy", service.loadOffer("main"));
        assertEquals("", service.loadGift("main"));
        AdDelay delay = service.getAdDelay();
        // Delays and position weights are kept as strings keyed by ad type and by position.
        assertEquals("3", delay.delaytimeMap.get("interstitial"));
        assertEquals("50", delay.posweightMap.get("2"));
        // Gaps are 1 for video and 30 for banner in this config.
        assertEquals(1, service.getGapByType("video"));
        assertEquals(30, service.getGapByType("banner"));
    }

    @Test
    public void theGameLifecycleReachesTheAdapters() throws Exception {
        start(null);
        final StringBuilder calls = new StringBuilder();
        SparseArray<AdAdapter> adapters = new SparseArray<>();
        // A recording adapter put into AdManager's map under key 0, so the activity's lifecycle
        // calls reach it.
        adapters.put(0, new AdAdapter() {
            public String getName() {
                return "recorder";
            }

            public boolean isReady() {
                return false;
            }

            public void onPause() {
                calls.append("pause ");
            }

            public void onResume() {
                calls.append("resume ");
            }

            public void onDestroy() {
                calls.append("destroy");
            }
        });
        AdManager.getInstance().allAdApters.put(0, adapters);
        game.pause().resume().pause().stop().destroy();
        // The recorder overrides only pause, resume and destroy, so the stop adds nothing to the
        // record.
        assertEquals("pause resume pause destroy", calls.toString());
    }
}
