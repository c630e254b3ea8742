/*
 * Shows tasks through TaskAgent's views, dialogs and pages and runs them, checking what each view
 * loads, what the page bridge answers and which activity a task starts. Pages are driven through
 * prompt, which calls the WebView's chrome client with an OfferBridge URL as a page script would.
 * views, page and close find controls by walking the view tree. start() rebuilds today's pool from
 * the local Backend and clears dialogs and started activities left from setup, so
 * getNextStartedActivity sees only what a test starts. Activities a test opens are kept in opened
 * and torn down in stop().
 */
package com.peldera.stgm.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.peldera.stgm.R;
import com.peldera.stgm.Sdk;
import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.server.Backend;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskManager;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskState;
import com.peldera.stgm.task.view.TaskBrowser;
import com.peldera.stgm.task.view.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Showing tasks (views, pages, the bridge the pages call) and running them, with the backend stand-in's task config. */
@RunWith(RobolectricTestRunner.class)
public class TaskShowTest {
    private Backend backend;
    private GameActivity game;
    /**
     * onShow and onClose calls on listener, in order; only views given listener add to it, so
     * dialogs from showTaskByDialog add nothing.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every controller open builds, so stop can finish those a test leaves running.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final TaskViewListener listener = new TaskViewListener() {
        @Override
        public void onShow() {
            events.add("show");
        }

        @Override
        public void onClose() {
            events.add("close");
        }
    };

    @Before
    public void start() throws Exception {
        // The pool is cleared with TaskAgentTest's helper before Sdk.start, so init parses it
        // anew.
        TaskAgentTest.resetPool();
        backend = new Backend();
        game = Sdk.start("SERVER_DOMAIN", backend.domain()).get();
        Sdk.awaitHttp(); // the app config, then the task init on its own thread, then the template and the share image
        TaskAgentTest.drain();
        Sdk.awaitHttp();
        TaskAgent.hasData(0, true, TaskShowLocationType.LIST);
        TaskAgent.selfOnResume(game); // as the game's onResume: no dialog or run left from before
        ShadowLooper.idleMainLooper();
        // Intents started during setup are dropped, so each test's getNextStartedActivity returns
        // only what the test itself started.
        app().clearNextStartedActivities();
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<? extends Activity> activity : opened) {
            // A test may destroy its controller itself; the isDestroyed check keeps stop from
            // driving it through pause and destroy a second time.
            if (!activity.get().isDestroyed()) {
                activity.pause().stop().destroy(); // no activity left started for the tests after
            }
        }
        backend.close();
    }

    /** The activity (WebActivity, TaskBrowser) that the intent starts, shown. */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // test reads them.
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        opened.add(activity);
        return activity;
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** What the page's offer.method(param) answers: the message it prompts, through the WebView's chrome client. */
    private static String prompt(WebView page, String method, String param) {
        // The receiver does nothing; the answer is read back from the result once the chrome
        // client has confirmed it.
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(page).getWebChromeClient().onJsPrompt(page, null, "OfferBridge://offer/" + method + "?" + Uri.encode(param), "", result);
        // Idling the main looper lets what the bridge posts finish before the answer is read.
        ShadowLooper.idleMainLooper();
        return result.getStringResult();
    }

    private static String id(String json) throws Exception {
        // The data methods answer task JSON, whose id names the task the page shows.
        return new JSONObject(json).getString("id");
    }

    private static String url(WebView page) {
        // Keeps what follows the last slash, so a URL ending in /offer_v1/offerwall.html gives
        // offerwall.html; with no URL loaded, substring on null throws.
        String url = shadowOf(page).getLastLoadedUrl();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth first, the root before its children and children in index order, so index 0 is the
        // first match in that walk and the last index the last.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // The instanceof check in the loop condition stops the walk at leaves, which have no
        // children.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static WebView page(View root) {
        // Throws IndexOutOfBoundsException when the view holds no WebView, as in the photo style.
        return views(root, WebView.class).get(0);
    }

    private String clip() {
        // getPrimaryClip is null when nothing has been copied, so this throws rather than
        // answering.
        return ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void click(View view) {
        // The looper is idled so that what the click posts, such as dismissing a dialog, has
        // happened before the next check.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The dialog's last picture: its close button. */
    private static void close(Dialog dialog) {
        List<ImageView> images = views(dialog.getWindow().getDecorView(), ImageView.class);
        click(images.get(images.size() - 1));
    }

    private static TaskBean today(String id) {
        // Returns null when the id is not in today's pool; the follow run below relies on that to
        // pick the facebook task that is present.
        return TaskDataImpl.getInstance().queryTask(TaskDataImpl.getInstance().queryTodayTask(), id);
    }

    /** Today's task, shown from now on in the "photo" style with the backend's image. */
    private static void photo(String id) {
        // The pool's bean is changed in place, and preloadTask(true) then readies views from it,
        // so the next native or interstitial view shows the picture.
        TaskContentBean content = today(id).getTaskContent();
        content.setSdkNativeStyle("photo");
        content.setSdkNativePromoteImg("share.png");
        content.setSdkInterStyle("photo");
        content.setSdkIntersPortraitImg("share.png");
        TaskPresenterImpl.getInstance().preloadTask(true);
    }

    private static boolean ran(String id) {
        // Both the RUNNING state and a log line are required; the comma after the id keeps a
        // longer node id that starts with the given one from matching.
        return TaskState.RUNNING.equals(today(id).getTaskState()) && Sdk.logged("event_type=3,page=0,node_id=" + id + ",");
    }

    private static boolean closed(String id) {
        // Same comma rule as ran: only this node's event_type=14 line counts.
        return Sdk.logged("event_type=14,page=0,node_id=" + id + ",");
    }

    @Test
    public void popUpAndInterstitialShowTheirPageAndClosingClearsTheFlagAndCountsTheClose() throws Exception {
        TaskAgent.showTaskByDialog(game, 3, TaskEnterType.OFFER); // read tasks: read_story
        Dialog pop = ShadowDialog.getLatestDialog();
        WebView page = page(pop.getWindow().getDecorView());
        assertEquals("interstitialDesc.html", url(page));
        // The interstitial page asks for its task through getShowIntersTaskData; the answer names
        // the task shown.
        assertEquals("read_story", id(prompt(page, "getShowIntersTaskData", "")));
        close(pop);
        assertFalse(ITaskManger.getInstance().isShowIntersPop());
        assertTrue(closed("read_story"));

        TaskAgent.showTaskInterstitialView("level", listener); // web tasks: web_news
        Dialog inter = ShadowDialog.getLatestDialog();
        page = page(inter.getWindow().getDecorView());
        assertEquals("interstitialDesc.html", url(page));
        assertEquals("web_news", id(prompt(page, "getShowIntersTaskData", "")));
        close(inter);
        assertFalse(ITaskManger.getInstance().isShowIntersPop());
        assertTrue(closed("web_news"));
        // Only the interstitial view was given listener, so the pop-up above added nothing to
        // events.
        assertEquals(asList("show", "close"), events);

        // the page's action runs the task and closes the dialog
        TaskAgent.showTaskInterstitialView("level", listener);
        inter = ShadowDialog.getLatestDialog();
        // startExcuteTask with enterType sdk_inter is the page's action: the dialog closes and
        // web_news starts in TaskBrowser.
        prompt(page(inter.getWindow().getDecorView()), "startExcuteTask", "{\"enterType\":\"sdk_inter\"}");
        assertFalse(inter.isShowing());
        assertTrue(ran("web_news"));
        assertEquals(TaskBrowser.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        assertEquals(asList("show", "close", "show", "close"), events);

        TaskAgent.selfOnResume(game); // back in the game
        photo("web_news");
        TaskAgent.showTaskInterstitialView("level", listener);
        inter = ShadowDialog.getLatestDialog();
        // In the photo style the dialog holds no WebView; its first ImageView is the picture,
        // while close takes the last one.
        assertTrue(views(inter.getWindow().getDecorView(), WebView.class).isEmpty());
        click(views(inter.getWindow().getDecorView(), ImageView.class).get(0)); // the picture runs the task
        assertFalse(inter.isShowing());
        assertEquals(TaskBrowser.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDialogAskedForWhileAnotherShowsWaitsAndTheShownOneIsCleared() throws Exception {
        TaskAgent.showTaskByDialog(game, 3, TaskEnterType.OFFER);
        Dialog pop = ShadowDialog.getLatestDialog();
        // Asked for while the pop-up shows, the interstitial does not appear, so its listener
        // records nothing yet.
        TaskAgent.showTaskInterstitialView("level", listener);
        TaskAgent.selfOnResume(game); // back in the game: the shown dialog goes
        ShadowLooper.idleMainLooper();
        assertFalse(pop.isShowing());

        // Now the interstitial shows first and the pop-up asked for during it waits the same way;
        // resuming closes the interstitial, which gives the single show and close.
        TaskAgent.showTaskInterstitialView("level", listener);
        Dialog inter = ShadowDialog.getLatestDialog();
        TaskAgent.showTaskByDialog(game, 3, TaskEnterType.OFFER);
        TaskAgent.selfOnResume(game);
        ShadowLooper.idleMainLooper();
        assertFalse(inter.isShowing());
        assertEquals(asList("show", "close"), events);
    }

    @Test
    public void bannerAndNativeShowTheirPageAndTellTheListener() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        View banner = TaskAgent.getTaskBannerView(2, listener);
        WebView bannerPage = page(banner);
        assertEquals("banner.html", url(bannerPage));
        assertEquals("app_puzzle", id(prompt(bannerPage, "getShowBannerTaskData", "")));
        // Adding the view to the content layout and removing it again is what fires onShow and
        // onClose.
        content.addView(banner);
        content.removeView(banner);
        assertEquals(asList("show", "close"), events);

        View natives = TaskAgent.getTaskNativeView(listener);
        WebView page = page(natives);
        assertEquals("native.html", url(page));
        assertEquals("app_puzzle", id(prompt(page, "getShowNativeTaskData", "")));
        // isShowNativeIng is set once the native view is built and cleared once it leaves the
        // window.
        assertTrue(ITaskManger.getInstance().isShowNativeIng());
        content.addView(natives);
        content.removeView(natives);
        assertFalse(ITaskManger.getInstance().isShowNativeIng());
        assertTrue(closed("app_puzzle"));

        photo("app_puzzle");
        // Clearing the log drops the close counted above, so the closed check below sees only this
        // run.
        ShadowLog.clear();
        natives = TaskAgent.getTaskNativeView(listener);
        content.addView(natives);
        click(views(natives, ImageView.class).get(0)); // the picture runs the task
        assertTrue(ran("app_puzzle"));
        content.removeView(natives);
        assertFalse(closed("app_puzzle")); // it ran: no close counted
        // Three views given listener, three show and close pairs, including the photo-style one
        // that ran its task.
        assertEquals(asList("show", "close", "show", "close", "show", "close"), events);

        // Cleared again so that ran needs a new run entry from the banner page's action, not the
        // one left by the picture.
        ShadowLog.clear();
        prompt(bannerPage, "startExcuteTask", "{\"enterType\":\"sdk_banner\"}"); // the banner page's action
        assertTrue(ran("app_puzzle"));
    }

    @Test
    public void theTaskListAndTheDetailPage() throws Exception {
        TaskAgent.setTaskListHead("Offers", null, null);
        TaskAgent.showTaskList(game, 0, TaskEnterType.OFFER);
        // showTaskList only starts WebActivity by intent; the activity is built here from that
        // intent so its page can be driven.
        ActivityController<WebActivity> controller = open(WebActivity.class, app().getNextStartedActivity());
        WebView page = page(controller.get().getWindow().getDecorView());
        assertEquals("offerwall.html", url(page));
        assertEquals("Offers", new JSONObject(prompt(page, "getHeadAttribute", "")).getString("headTitle"));
        // Seven entries: the six fixed ids of today's pool plus whichever facebook follow it
        // picked.
        assertEquals(7, new JSONObject(prompt(page, "getOfferDatas", "")).getJSONArray("list").length());
        assertTrue(Sdk.logged("node_id=list_show"));

        // gotoTaskDetial loads the detail page into the same WebView, and getTaskDetailData then
        // answers that task.
        prompt(page, "gotoTaskDetial", "share_game");
        assertEquals("taskdetail.html", url(page));
        assertEquals("share_game", id(prompt(page, "getTaskDetailData", "")));
        // The copied text is the task's share text, the same string the share intent below
        // carries.
        prompt(page, "copyToClipboard", "");
        assertEquals("Come and play!", clip());
        controller.get().onBackPressed(); // from the detail back to the list
        assertEquals("offerwall.html", url(page));
        assertEquals("", prompt(page, "noSuchMethod", "x")); // the bridge answers what it does not know with ""
        prompt(page, "exit", "");
        // The controller is driven through destroy after exit, and only then is the list_close log
        // checked.
        controller.pause().stop().destroy();
        assertTrue(Sdk.logged("node_id=list_close"));

        TaskAgent.showTaskList(game, 0, TaskEnterType.OFFER);
        page = page(open(WebActivity.class, app().getNextStartedActivity()).get().getWindow().getDecorView());
        prompt(page, "gotoTaskDetial", "share_game");
        prompt(page, "startAction", "share_game");
        assertTrue(ran("share_game"));
        // The started intent wraps the share, which travels inside it as EXTRA_INTENT.
        Intent share = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Come and play!", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null); // the task's picture

        // Completed outside the page, startAction then starts nothing; getNextStartedActivity
        // above already took the share intent off the queue, so null means no new start.
        TaskManager.getInstance().completeTask(today("share_game"));
        prompt(page, "startAction", "share_game"); // a completed task stays completed
        assertEquals(TaskState.COMPLETED, today("share_game").getTaskState());
        assertNull(app().getNextStartedActivity());
    }

    /** Installs an app with an activity that is its launcher and opens the given schemes. */
    private void install(String pkg, String... schemes) {
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        // One activity, Main in the package, gets the launcher filter and one VIEW filter per
        // scheme, so with no schemes the app can only be launched.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        for (String scheme : schemes) {
            IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
            view.addCategory(Intent.CATEGORY_DEFAULT);
            view.addDataScheme(scheme);
            pm.addIntentFilterForActivity(main, view);
        }
    }

    private static Intent run(Activity activity, String id) throws Exception {
        TaskAgent.executeTask(activity, id, TaskEnterType.OFFER);
        TaskAgentTest.drain();
        // ran is checked before the intent is read, so a task that failed to start stops the test
        // here; the result is null if nothing was started.
        assertTrue(ran(id));
        return app().getNextStartedActivity();
    }

    private static String opened(Intent intent) {
        // Renders action, data and package, taking the component's package when one is set, e.g.
        // android.intent.action.MAIN null com.example.puzzle for a launch.
        return intent.getAction() + " " + intent.getData() + " " + (intent.getComponent() == null ? intent.getPackage() : intent.getComponent().getPackageName());
    }

    @Test
    public void eachTaskTypeStartsWhatItsActuatorChooses() throws Exception {
        app().checkActivities(true); // what cannot be opened throws, as on a device
        // The browser takes http and https, so a web link with no other app to open it goes there.
        install("com.android.browser", "http", "https");
        assertEquals("android.intent.action.VIEW https://shop.example/deal/1 com.android.browser", opened(run(game, "shop_deal")));

        install("com.example.reader"); // installed, yet it does not open reader:
        assertEquals("android.intent.action.VIEW https://reader.example/story/1 com.android.browser", opened(run(game, "read_story")));
        install("com.example.reader", "reader");
        assertEquals("android.intent.action.VIEW reader://story/1 com.example.reader", opened(run(game, "read_story")));

        // Before its target is installed, app_puzzle opens its store page in the market app;
        // afterwards it launches the app through its MAIN intent.
        install("com.android.vending", "market");
        assertEquals("android.intent.action.VIEW market://details?id=com.example.puzzle com.android.vending", opened(run(game, "app_puzzle")));
        install("com.example.puzzle");
        assertEquals("android.intent.action.MAIN null com.example.puzzle", opened(run(game, "app_puzzle")));

        install("com.facebook.katana", "fb");
        // Today's pool holds only one of the facebook follows, so the run takes whichever today
        // returns, and the pattern accepts page or group.
        String follow = today("follow_fb_page") != null ? "follow_fb_page" : "follow_fb_group";
        assertTrue(opened(run(game, follow)).matches("android.intent.action.VIEW fb://(page|group)/1 com.facebook.katana"));
    }

    @Test
    public void webTasksOpenTheTaskBrowserWithItsActionBar() throws Exception {
        // run returns the intent web_news started, and TaskBrowser is built from it.
        TaskBrowser browser = open(TaskBrowser.class, run(game, "web_news")).get();
        WebView page = browser.getWebView();
        assertEquals("https://news.example/today", shadowOf(page).getLastLoadedUrl());
        View bar = browser.getActionBar().getCustomView();

        // The more button opens a popup each time; the latest popup is read before one of its
        // items is clicked.
        click(bar.findViewById(R.id.peldera_task_actionbar_more));
        click(app().getLatestPopupWindow().getContentView().findViewById(R.id.peldera_task_refresh));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        click(bar.findViewById(R.id.peldera_task_actionbar_more));
        click(app().getLatestPopupWindow().getContentView().findViewById(R.id.peldera_task_copy));
        assertEquals("https://news.example/today", clip());
        click(bar.findViewById(R.id.peldera_task_actionbar_more));
        click(app().getLatestPopupWindow().getContentView().findViewById(R.id.peldera_task_default_browser));
        // The package shows as null because the intent names neither component nor package,
        // leaving the browser to the system.
        assertEquals("android.intent.action.VIEW https://news.example/today null", opened(app().getNextStartedActivity()));

        // With canGoBack true, back goes back in the page; with false, it finishes the activity.
        shadowOf(page).setCanGoBack(true);
        click(bar.findViewById(R.id.peldera_task_actionbar_back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        shadowOf(page).setCanGoBack(false);
        click(bar.findViewById(R.id.peldera_task_actionbar_back));
        assertTrue(browser.isFinishing());
    }
}
