/*
 * Runs self-promotion end to end under Robolectric against a Backend whose data map serves
 * app_config.json, optionally with text replacements. start resets the static init state of
 * SelfAgent and the adboost ads, starts the game through Sdk.start and waits for HTTP and
 * main-looper work. It then moves appStartTime back past start_delay and clears the log. Helpers
 * follow started activities, read WebView template pages and simulate link taps. tearDown destroys
 * opened ad pages and restores SelfAgent's coin, unit and listener settings, since SDK singletons
 * outlive each test.
 */
package com.peldera.stgm.adboost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.peldera.stgm.R;
import com.peldera.stgm.Sdk;
import com.peldera.stgm.adboost.model.NativeAdData;
import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.nads.AdManager;
import com.peldera.stgm.nads.ad.BannerAdAdapter;
import com.peldera.stgm.nads.ad.InterstitialAdAdapter;
import com.peldera.stgm.nads.ad.NativeAdAdapter;
import com.peldera.stgm.nads.service.AdCtrlManager;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.server.Backend;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskParseManager;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.utils.ACache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Self-promotion with the backend stand-in's app config (its campaigns, stubs/server/data/app_config.json). */
@RunWith(RobolectricTestRunner.class)
public class SelfAgentTest {
    private Backend backend;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * Listener callbacks in the order they fire, compared with expected lists.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Every AdActivity opened, so tearDown can destroy each one.
     */
    private final List<ActivityController<AdActivity>> pages = new ArrayList<>();

    /** Starts the game; the app config with each replacement made (pairs); lets start_delay pass. */
    private void start(String... replace) throws Exception {
        // adboost lives as long as the process: this game's Application gets its receivers again
        set(SelfAgent.class, null, "isInit", false);
        // Each of these singletons keeps an adapter whose receiver field is cleared, so the new
        // Application gets it registered again. The field is looked up on the adapter field's
        // declared type.
        for (Object ad : new Object[] {InterstitialAd.getInstance(), ExitAd.getInstance(), MoreAd.getInstance()}) {
            Field field = ad.getClass().getDeclaredField("adapter");
            field.setAccessible(true);
            set(field.getType(), field.get(ad), "receiver", null);
        }
        backend = new Backend();
        String config = new String(Files.readAllBytes(new File("stubs/server/data/app_config.json").toPath()));
        for (int i = 0; i < replace.length; i += 2) {
            // Plain text replacement, so every occurrence changes; for example, the pair
            // "taskType": 1 → "taskType": 0 turns the task system off.
            config = config.replace(replace[i], replace[i + 1]);
        }
        backend.data.put("app_config.json", config);
        controller = Sdk.start("SERVER_DOMAIN", backend.domain());
        game = controller.get();
        // Waits for the config and template requests and for the main-looper posts they make, such
        // as onAppConfig's initialisation.
        Sdk.awaitHttp();
        // Moves the recorded start 3001 ms back, which clears a start_delay of up to 3 seconds:
        // 3001 is not below 3000.
        Constant.appStartTime -= 3001;
        // Cleared so Sdk.logged and callbacks see only lines written by the test body.
        ShadowLog.clear();
    }

    /**
     * A null target sets a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<AdActivity> page : pages) {
            page.pause().stop().destroy(); // else the app stays in the foreground for the tests that follow
        }
        backend.close();
        SelfAgent.setCoinCurrency(1);
        SelfAgent.setCoinUnit("coins");
        SelfConstant.showCoins = true;
        ITaskManger.getInstance().setShowCoins(true);
        SelfAgent.setTaskActivedListener(null);
    }

    /**
     * Idles first so starts posted to the main looper are recorded; gives null when nothing was
     * started.
     */
    private static Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private AdActivity open() {
        // Builds the page from the intent the SDK last started and runs it through setup, up to
        // resumed and visible.
        ActivityController<AdActivity> page = Robolectric.buildActivity(AdActivity.class, next()).setup();
        pages.add(page);
        ShadowLooper.idleMainLooper();
        return page.get();
    }

    private static String page(AdActivity activity) {
        // The HTML the page last loaded through loadDataWithBaseURL.
        return shadowOf(web(activity)).getLastLoadDataWithBaseURL().data;
    }

    private static WebView web(AdActivity activity) {
        // The WebView is taken as the first child of the content view.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A tap on a link of a template page. */
    private static void tap(AdActivity activity, String url) {
        // The page's WebViewClient is called directly, as a tap would, so adboost: URLs reach the
        // SDK's handler.
        shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), url);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appParamsMoreAppsAndTheIconComeFromTheConfigAndTheTemplate() throws Exception {
        start();
        assertEquals("cty_in:us", SelfAgent.getOnlineParam("condition"));
        assertTrue(SelfAgent.getCheckCtrl());
        assertFalse(SelfAgent.getCheckCtrl("condition"));
        assertTrue(SelfAgent.getCheckResult());

        assertTrue(SelfAgent.hasMore()); // the template has come
        SelfAgent.showMore();
        AdActivity more = open();
        assertTrue(page(more).contains(">Jump Hero</a>") && page(more).contains(">Card Master</a>"));
        // adboost:1 selects the app at index 1 of the page, and the click is logged with its
        // package name.
        tap(more, "adboost:1");
        assertEquals(Uri.parse("https://cards.example/"), next().getData());
        assertTrue(Sdk.logged("ad_type=more,page=null,action=click,res=null,pkgname=com.example.cards"));
        tap(more, "adboost:close");
        assertTrue(more.isFinishing());

        assertTrue(SelfAgent.hasIcon());
        // The icon is added to the game's content view, and the 20 passed here becomes its top
        // margin.
        SelfAgent.showIcon(game, 64, 48, 10, 20, () -> seen.add("icon"));
        ShadowLooper.idleMainLooper();
        View icon = IconManager.getInstance().iconView;
        assertSame(game.findViewById(android.R.id.content), icon.getParent());
        assertEquals(20, ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin);
        SelfAgent.iconClick();
        String shown = page(open());
        SelfAgent.iconClick(); // the icon on screen, not the next one
        assertEquals(shown, page(open()));
        assertEquals(asList("icon", "icon"), seen);
        SelfAgent.hideIcon(game);
        ShadowLooper.idleMainLooper();
        assertNull(icon.getParent());
    }

    @Test
    public void offersOutsideTheTaskSystemAreRewardedWhenTheAppIsInstalled() throws Exception {
        // With taskType 0, offers go through SelfAgent's own dialogs and receiver instead of
        // TaskAgent.
        start("\"taskType\": 1", "\"taskType\": 0");
        // an onCreate before the cache is set up leaves the set-up (the package receiver) to the next one
        set(SelfAgent.class, null, "isInit", false);
        set(SelfAgent.class, null, "packageReceiver", null);
        ACache cache = AppStart.cache;
        AppStart.cache = null;
        SelfAgent.onCreate(game);
        AppStart.cache = cache;
        // The second onCreate, with the cache restored, registers packageReceiver.
        SelfAgent.onCreate(game);
        Field receiver = SelfAgent.class.getDeclaredField("packageReceiver");
        receiver.setAccessible(true);
        assertNotNull(receiver.get(null));
        SelfAgent.setTaskActivedListener((activity, coins) -> seen.add("active" + coins));
        SelfAgent.setCoinCurrency(2);
        SelfAgent.setCoinUnit("gems");
        assertEquals(2f, SelfAgent.getCoinCurrency(), 0);
        assertTrue(SelfAgent.hasOffer() && SelfAgent.hasOffer(1) && SelfAgent.hasOffer(1, true) && SelfAgent.hasOffer(1, false, "main"));
        assertFalse(SelfAgent.hasOffer(2)); // priority 1

        SelfAgent.showOffer(1, "main");
        ShadowLooper.idleMainLooper();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // The item text shows the app name and its reward in the unit set above.
        assertEquals("Farm Town +100 gems", shadowOf(list).getItems()[0]);
        shadowOf(list).clickOnItem(0);
        // Clicking the item opens the store page of the offered package.
        assertEquals(Uri.parse("market://details?id=com.example.farm"), next().getData());
        SelfAgent.setOfferNotShowCoins();
        SelfAgent.showOfferTask(1, "", "main");
        ShadowLooper.idleMainLooper();
        AlertDialog task = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Farm Town", shadowOf(task).getTitle());
        task.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(SelfAgent.hasTask("com.example.farm"));
        SelfAgent.exeActiveTaskReward(); // not installed yet
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.farm";
        shadowOf(game.getPackageManager()).installPackage(info);
        // The broadcast reports the install; the next exeActiveTaskReward pays the listener 100
        // and removes the task and the offer.
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.farm")));
        ShadowLooper.idleMainLooper();
        SelfAgent.exeActiveTaskReward(); // paid once
        assertEquals(asList("active100"), seen);
        assertFalse(SelfAgent.hasTask("com.example.farm") || SelfAgent.hasOffer());

        assertTrue(SelfAgent.hasFollowTask());
        SelfAgent.clickTask("com.example.page", 0);
        assertFalse(SelfAgent.hasFollowTask()); // not again for followtask_interval
    }

    @Test
    public void withTheTaskSystemOffersAndTheGamesSettingsGoToTaskAgent() throws Exception {
        start();
        CountDownLatch init = new CountDownLatch(1); // the task init on its thread, then the task template
        TaskPresenterImpl.submitTask(init::countDown);
        init.await(10, TimeUnit.SECONDS);
        // The init then requests the task template, which this waits for.
        Sdk.awaitHttp();
        SelfAgent.setCoinCurrency(3);
        SelfAgent.setOfferNotShowCoins();
        SelfAgent.setTaskActivedListener((activity, coins) -> seen.add("active" + coins));
        // With the task system on, currency and coin display settings are forwarded to
        // TaskParseManager and ITaskManger.
        assertEquals(3f, TaskParseManager.getInstance().getExchange(), 0);
        assertFalse(ITaskManger.getInstance().isShowCoins());
        assertNotNull(ITaskManger.getInstance().getTaskActiveListener());

        assertTrue(SelfAgent.hasOffer() && SelfAgent.hasOffer(0) && SelfAgent.hasOffer(0, true) && SelfAgent.hasOffer(0, true, "list"));
        SelfAgent.showOffer(0, "list");
        // With taskType 1 the offer list opens the task WebActivity instead of a dialog.
        assertEquals("com.peldera.stgm.task.view.WebActivity", next().getComponent().getClassName());
        SelfAgent.showOfferTask();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void pushAndTheExitDialog() throws Exception {
        start();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        SelfAgent.showPush(game);
        SelfAgent.showPush(game); // optpush_cfg: one an hour
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Jump Hero misses you", push.extras.getString(Notification.EXTRA_TITLE));
        SelfAgent.setPushEnable(false);
        // Resetting the last push time leaves only the disabled switch to stop this push.
        AppStart.cache.putLong(SelfConstant.APP_LAST_OPT_PUSH_TIME, 0);
        SelfAgent.showPush(game);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        SelfAgent.setPushEnable(true);
        // The saved intent of the push's PendingIntent becomes the game's intent, and resuming
        // lets the SDK log the push click.
        game.setIntent(shadowOf(push.contentIntent).getSavedIntent()); // the game opened from the push
        controller.pause().resume();
        assertTrue(Sdk.logged("ad_type=push,page=null,action=click"));

        SelfAgent.showExit(game, () -> seen.add("exit"));
        AdActivity exit = open();
        assertEquals(View.GONE, exit.findViewById(R.id.peldera_adLayout).getVisibility()); // no self interstitial by the weights
        // No closes the page without running the callback, while Yes runs it, which gives the
        // single "exit" entry.
        exit.findViewById(R.id.peldera_exitNo).performClick();
        ShadowLooper.idleMainLooper();
        SelfAgent.showExit(game, () -> seen.add("exit"));
        open().findViewById(R.id.peldera_exitYes).performClick();
        ShadowLooper.idleMainLooper();
        game.finish();
        // With the game finishing, showExit runs the callback directly without opening a page.
        SelfAgent.showExit(game, () -> seen.add("finishing"));
        ShadowLooper.idleMainLooper();
        assertEquals(asList("exit", "finishing"), seen);
    }

    @Test
    public void withSelfWeightsTheMediationShowsTheSelfBannerInterstitialAndNative() throws Exception {
        // Swapping every "100:0" for "0:100" in the config gives the weights under which the
        // mediation picks the self ads below.
        start("\"100:0\"", "\"0:100\"");
        assertEquals("Jump Hero", SelfAgent.getNativeAdData().title);
        // Asks for up to 5 and gets 1.
        List<NativeAdData> natives = SelfAgent.getSelfNativeAdData("selfnative", 5);
        assertEquals(1, natives.size());

        AdCtrlManager ctrl = AdCtrlManager.getInstance();
        BannerAdAdapter banner = (BannerAdAdapter) ctrl.getAdAdapter("banner", "main");
        View bannerView = banner.getBannerView();
        game.addContentView(bannerView, bannerView.getLayoutParams());
        bannerView.findViewById(R.id.peldera_adAction).performClick();
        // The banner reaches AdManager with a click only, no show callback.
        assertEquals("fineadboost Clicked", callbacks(banner.getName(), "banner"));

        InterstitialAdAdapter interstitial = (InterstitialAdAdapter) ctrl.getAdAdapter("interstitial", "main");
        interstitial.show("main");
        AdActivity ad = open();
        ad.findViewById(R.id.peldera_adAction).performClick();
        ad.findViewById(R.id.peldera_adClose).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isFinishing());
        assertEquals("fineadboost Show Clicked Closed", callbacks(interstitial.getName(), "interstitial"));

        NativeAdAdapter nativeAd = (NativeAdAdapter) ctrl.getAdAdapter("native", "main");
        nativeAd.show(-1, -1, -1, -1, "main");
        nativeAd.getNativeView().findViewById(R.id.peldera_adAction).performClick();
        assertEquals("fineadboost Show Clicked", callbacks(nativeAd.getName(), "native"));
        assertFalse(nativeAd.isReady()); // used: loaded again later

        SelfAgent.showExit(game, () -> seen.add("exit"));
        AdActivity exit = open();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.peldera_adLayout).getVisibility());
        exit.findViewById(R.id.peldera_exitNo).performClick();
        ShadowLooper.idleMainLooper();
        // After No the exit flag is cleared, so showExit can open the page again.
        assertFalse(ExitAd.getInstance().hasShowExit);
    }

    /** The adapter's name and the callbacks for the type that reached AdManager; clears the log. */
    private static String callbacks(String name, String type) {
        // Starts with the adapter name and appends each callback in log order.
        StringBuilder seen = new StringBuilder(name);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stgm")) {
            for (String callback : new String[] {"Show", "Clicked", "Closed"}) {
                // A line counts only when it starts with NGAds_AdManager_onAd, the callback name,
                // a colon and type_fineadboost. For example, a banner click gives "fineadboost
                // Clicked".
                if (item.msg.startsWith("NGAds_AdManager_onAd" + callback + ": " + type + "_fineadboost")) {
                    seen.append(' ').append(callback);
                }
            }
        }
        // Clearing lets each later call see only callbacks logged after this one.
        ShadowLog.clear();
        return seen.toString();
    }
}
