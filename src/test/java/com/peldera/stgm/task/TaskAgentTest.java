/*
 * Drives the task system through TaskAgent's static API against a local Backend whose app config
 * supplies the tasks. Every test starts the SDK anew in start(), after resetPool clears the
 * in-memory pool and the listener and coin settings that would otherwise carry over as static
 * state. execute runs a task and drain waits for the task thread. elapse moves the running task's
 * start time back. install and broadcast deliver package and completion events on the main looper.
 * Payments are observed through paid, which listen fills.
 */
package com.peldera.stgm.task;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.Sdk;
import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.server.Backend;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.manager.ITaskManger;
import com.peldera.stgm.task.manager.TaskFilterManager;
import com.peldera.stgm.task.manager.TaskHasManager;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.presenter.OfferModule;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskBranchIndex;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.task.view.TaskShowMsg;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The task system with the backend stand-in's task config (stubs/server/data/app_config.json). */
@RunWith(RobolectricTestRunner.class)
public class TaskAgentTest {
    private Backend backend;
    private GameActivity game;
    /**
     * Each payment as name followed by amount, such as coins100; the active listener adds entries
     * such as active50.
     */
    private final List<String> paid = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Cleared before Sdk.start so that the init start triggers builds today's pool anew rather
        // than reusing one left by an earlier test in the same process.
        resetPool();
        // Listeners, currency rate and reward count are static, so a value set in one test would
        // reach the next; these calls reset them to no listener, rate 1 and count 0.
        TaskAgent.setRewardsListener(null);
        TaskAgent.setTaskActiveListener(null);
        TaskAgent.setCoinCurrency(1f);
        TaskAgent.setRewardsCount(0);
        backend = new Backend();
        game = Sdk.start("SERVER_DOMAIN", backend.domain()).get();
        Sdk.awaitHttp(); // the app config, then the task init on its own thread, then the template
        drain();
        Sdk.awaitHttp();
        // The offerwall page on disk shows the template download has finished before any test
        // runs.
        assertTrue(new File(TaskConstant.defaultTemplatePubPath, "offer_v1/offerwall.html").exists());
        TaskAgent.hasData(0, true, TaskShowLocationType.LIST);
    }

    @After
    public void stop() throws Exception {
        backend.close();
    }

    /** Today's pool lives in memory as long as the process: a new game starts without it. */
    static void resetPool() throws Exception {
        for (String name : new String[]{"todayTaskList", "totalCacheTaskList"}) {
            // Reflection writes null into the singleton's two private pool fields; if either field
            // is renamed, getDeclaredField throws NoSuchFieldException and every test fails in
            // setup.
            Field field = TaskDataImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(TaskDataImpl.getInstance(), null);
        }
        // cache is null before the first Sdk.start in the process, so the persisted pool key is
        // cleared only once it exists.
        if (AppStart.cache != null) {
            AppStart.cache.putObject("totalCacheTaskKey", null);
        }
    }

    static void drain() throws InterruptedException {
        // Puts a countdown behind the work already handed to the task presenter and waits up to 10
        // s for it; a false from await means it never ran, and the test fails.
        CountDownLatch done = new CountDownLatch(1);
        TaskPresenterImpl.submitTask(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void listen() {
        // Name and reward are joined with no separator, so 100 paid as coins is recorded as
        // coins100.
        TaskAgent.setRewardsListener((context, name, reward) -> paid.add(name + reward));
    }

    /** Runs the task as the game does, and lets the task thread finish what that hands it. */
    private void execute(String id) throws InterruptedException {
        TaskAgent.executeTask(game, id, TaskEnterType.OFFER);
        drain();
    }

    /** The task that runs was started the given seconds earlier. */
    private static void elapse(int seconds) {
        // Moving the stored start back by seconds times 1000 ms (31 s gives 31000 ms) makes the
        // next resume see that much time spent. The long literal keeps the product in long
        // arithmetic. Saving the bean back stores the change whether or not the query returned a
        // copy.
        TaskBean running = TaskDataImpl.getInstance().queryExecuteTask();
        running.setStartTaskTime(running.getStartTaskTime() - seconds * 1000L);
        TaskDataImpl.getInstance().saveExecuteTask(running);
    }

    private void broadcast(Intent intent) {
        game.sendBroadcast(intent);
        // Idling the main looper runs the receivers the broadcast reaches before the caller checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The package is registered with the package manager before PACKAGE_ADDED is sent, so a
        // receiver that looks it up finds it installed.
        shadowOf(game.getPackageManager()).installPackage(info);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void todaysPoolIsBuiltFromTheConfigAndHasDataAnswersWhetherATaskFits() {
        Set<String> ids = new HashSet<>();
        for (TaskBean task : TaskDataImpl.getInstance().queryTodayTask()) {
            ids.add(task.getId());
        }
        // out: a target already installed, expired, tactics (category racing), the 2nd facebook follow (at most 1), the 8th (7 a day)
        assertTrue(ids.remove("follow_fb_page") ^ ids.remove("follow_fb_group"));
        // The six fixed ids plus one facebook follow make seven tasks in today's pool.
        assertEquals(new HashSet<>(asList("app_puzzle", "web_news", "read_story", "shop_deal", "share_game", "app_self")), ids);
        assertTrue(TaskAgent.hasBannerTaskData()); // app_puzzle shows everywhere
        assertTrue(TaskAgent.hasNativeTaskData()); // app tasks
        assertTrue(TaskAgent.hasInterstitialTaskData()); // web tasks at sdk_inter
        assertFalse(TaskAgent.hasData(4, false, TaskShowLocationType.POP_WINDOW)); // the shop task shows in the list only
        assertTrue(TaskAgent.hasData(4, true, TaskShowLocationType.LIST));

        TaskAgent.setTaskFinished("app_self", true); // done: the next day frees its place, for the 8th and not a 2nd facebook follow
        // Zeroing the stored date before updateTodayTask has the pool rebuilt as on a new day
        // without waiting for one.
        TaskBaseDataImpl.getInstance().saveLongData("markNowDateKey", 0);
        TaskDataImpl.getInstance().updateTodayTask();
        ids.clear();
        for (TaskBean task : TaskDataImpl.getInstance().queryTodayTask()) {
            ids.add(task.getId());
        }
        assertTrue(ids.remove("follow_fb_page") ^ ids.remove("follow_fb_group"));
        assertEquals(new HashSet<>(asList("app_puzzle", "web_news", "read_story", "shop_deal", "share_game", "web_extra")), ids);

        // follow tasks picked within each feature's limit: a facebook one over it leaves the youtube one its turn
        TaskBean page = follow("fb_page", "facebook", 1000), group = follow("fb_group", "facebook", 1000), video = follow("yt", "youtube", 1);
        // With weights 1000, 1000 and 1, the heavier facebook tasks do not crowd out the youtube
        // one: two tasks come back, and video is among them.
        List<TaskBean> picked = TaskFilterManager.getInstance().filterFollowMax(new ArrayList<>(asList(page, group, video)), new ArrayList<>(asList(page, video)));
        assertEquals(2, picked.size());
        assertTrue(picked.contains(video));
    }

    private static TaskBean follow(String id, String feature, int weight) {
        // Only what the follow filter reads here is set: id, weight, and content with task type
        // follow and the feature; all else keeps its defaults.
        TaskContentBean content = new TaskContentBean();
        content.setTaskType("follow");
        content.setTargetFeature(feature);
        TaskBean task = new TaskBean();
        task.setId(id);
        task.setWeight(weight);
        task.setTaskContentBean(content);
        return task;
    }

    @Test
    public void theGamesSettingsReachTheTaskJsonAndTheRewardCount() throws Exception {
        TaskAgent.setCoinUnit("stars");
        TaskAgent.setCoinCurrency(2f);
        TaskAgent.setRewardsIcon("star.png");
        TaskAgent.setRewardsCount(7);
        // Without coins shown, the packaged task JSON carries showCoins false.
        TaskAgent.setOfferNotShowCoins();
        TaskAgent.setTaskListHead("Offers", "bg_head.png", "Earn coins");
        TaskBean kept = new TaskBean(); // a rewards setting kept for the task without its branches
        kept.setId("share_game");
        // A bean with only an id gives setRewards an entry for share_game whose branches it then
        // fills one by one.
        TaskDataImpl.getInstance().saveSpecifyRewardsTaskMsg(new ArrayList<>(asList(kept)));
        for (int i = 0; i < 3; i++) { // each call sets the next branch's reward
            TaskAgent.setRewards("share_game", "", "", 0, 3f);
        }
        TaskBean specified = TaskDataImpl.getInstance().querySpecifyRewardsTaskMsg().get(0);
        assertEquals("share_game", specified.getId());
        assertEquals(TaskBranchIndex.INDEX_THREE, TaskTools.getLastTaskBranch(specified).getBranchIndex());
        resetPool(); // tasks parsed anew take the rewards set for them
        // drain waits for the task thread, so the new parse is done before the pool is read.
        TaskAgent.initData(game);
        drain();
        TaskAgent.hasData(0, true, TaskShowLocationType.LIST);

        // packageTask turns the queried share_game task into the JSON the pages read, with its
        // branch under taskBranch.
        JSONObject share = new JSONObject(TaskPresenterImpl.getInstance().packageTask(false, TaskDataImpl.getInstance().queryTaskList("share_game")));
        JSONObject branch = share.getJSONObject("taskBranch");
        assertEquals("stars", branch.getString("rewardsName"));
        assertEquals("star.png", branch.getString("rewardsIcon"));
        assertEquals(42, branch.getInt("rewardsCount")); // the game's default 7, rate 3, scale 2
        assertFalse(share.getBoolean("showCoins"));
        // Given nulls, getHeadAttribute still answers the title set by setTaskListHead above.
        JSONObject head = new JSONObject(OfferModule.getHeadAttribute(null, null));
        assertEquals("Offers", head.getString("headTitle"));
        assertEquals("#DC2625", head.getString("backgroudColor"));
        assertTrue(head.getString("backgroudimg").endsWith("/res/1/bg_stgm_head.png"));

        listen();
        // With the listener set, finishing app_self pays at once; the payment is recorded as
        // gems20 even though the coin unit was set to stars above.
        TaskAgent.setTaskFinished("app_self", true);
        assertEquals(asList("gems20"), paid);
        // With the remind dialog off, showRewardsMsg shows nothing; switched on, the same call
        // shows a dialog whose message ends with the 20 gems just paid.
        TaskAgent.isOpenRemindDialog(false);
        TaskShowMsg.getInstance().showRewardsMsg(game);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        TaskAgent.isOpenRemindDialog(true);
        TaskShowMsg.getInstance().showRewardsMsg(game);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.peldera_tv_rewards_msg);
        assertTrue(message.getText().toString().endsWith(" 20 gems"));
    }

    @Test
    public void installsTheCompleteBroadcastTheGameAndTheExperienceTimeCompleteTasks() throws Exception {
        listen();
        // app_puzzle targets com.example.puzzle, so installing a package whose name only starts
        // with that must not complete it.
        execute("app_puzzle");
        install("com.example.puzzle.pro"); // another app
        assertFalse(Sdk.logged("event_type=5,"));
        install("com.example.puzzle");
        assertTrue(Sdk.logged("event_type=5,"));
        // Thirty-one seconds of elapsed time and a resume complete app_puzzle, which pays
        // coins100, first in the list.
        elapse(31);
        TaskAgent.selfOnResume(game);

        execute("share_game");
        TaskAgent.onRestart(); // back from sharing
        elapse(11);
        TaskAgent.selfOnResume(game);

        execute("app_self");
        // The COMPLETE_TASK broadcast with the task id completes app_self through its receiver,
        // without any elapsed time.
        broadcast(new Intent("com.peldera.stgm.task.action.COMPLETE_TASK").putExtra("taskId", "app_self"));
        TaskAgent.selfOnResume(game);
        TaskAgent.setTaskFinished("app_self", true); // already done
        // Three payments for three tasks: the repeated setTaskFinished adds none.
        assertEquals(asList("coins100", "coins20", "gems10"), paid);
    }

    @Test
    public void completedTasksArePaidOnceOnResumeAndMoveOn() throws Exception {
        execute("read_story");
        elapse(6);
        TaskAgent.selfOnResume(game); // no listener yet: the reward waits
        TaskAgent.setTaskActiveListener((activity, coins) -> paid.add("active" + coins));
        // Two resumes after the listener is set pay the waiting reward once: active50 appears a
        // single time.
        TaskAgent.selfOnResume(game);
        TaskAgent.selfOnResume(game);
        assertEquals(asList("active50"), paid);

        listen(); // the reward listener comes first
        for (int i = 0; i < 4; i++) { // the 2nd branch; the task lives once more (reliveTimes 1) from the 1st; then it is done
            execute("read_story");
            elapse(6);
            TaskAgent.selfOnResume(game);
        }
        // Four runs add only three payments, so the fourth run, of the task already done, pays
        // nothing.
        assertEquals(asList("active50", "coins80", "coins50", "coins80"), paid);
    }

    @Test
    public void statisticsReachDataAgentAndOnDestroyClearsTheSession() {
        TaskAgent.statisticalEvent(TaskEventType.SHOW, "app_puzzle");
        TaskAgent.statisticalEvent(TaskEventType.CLOSE, "web_news");
        TaskAgent.statisticalWindowEvent(TaskWindowEventType.PRE_CLICK_OFFER);
        // The line names the task and carries its target and type, here com.example.puzzle for
        // app_puzzle.
        assertTrue(Sdk.logged("enter_type=0,event_type=1,page=4,node_id=app_puzzle,target_id=com.example.puzzle,task_type=1,ad_pubid=stgm"));
        assertTrue(Sdk.logged("event_type=14,page=0,node_id=web_news,target_id=https://news.example/today,task_type=2,"));
        assertTrue(Sdk.logged("event_type=203,page=0,node_id=enter_show"));

        listen();
        // onDestroy drops the reward listener set just before, the task shown in the list and the
        // app start time.
        TaskAgent.onDestroy(game);
        assertNull(ITaskManger.getInstance().getRewardsListener());
        assertNull(TaskDataImpl.getInstance().queryShowTask(TaskShowLocationType.LIST));
        assertEquals(0, TaskHasManager.getInstance().getStartAppTime());
        assertTrue(TaskAgent.hasBannerTaskData()); // the delay starts again, this check goes the long way
    }
}
