/*
 * Tests DataAgent's session timing, the per-group event log switch and the start-up of the
 * analytics libraries, with the example game run under Robolectric. Each test starts the game
 * through Sdk.start, drives it with an ActivityController or calls the static APIs directly, and
 * then checks static state or log lines through Sdk.logged. Event work runs through EventTask, so
 * drainEvents waits on a marker task before the asserts that read what earlier tasks did.
 * DataAgent.sessionLimit and Constant.logSwitch are static and shared by every test, so the
 * session test puts the limit back in a finally block.
 */
package com.peldera.stgm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.peldera.stgm.Sdk;
import com.peldera.stgm.data.analysis.PlatformManager;
import com.peldera.stgm.data.statistics.EventTask;
import com.peldera.stgm.data.utils.ForeBackgroundManager;
import com.peldera.stgm.data.utils.LogEventController;
import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.plugin.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataAgentTest {

    /**
     * Queues a latch count-down behind any event tasks already submitted and fails the test if it
     * has not run within ten seconds; the asserts that follow a call read state those earlier
     * tasks set.
     */
    private static void drainEvents() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        EventTask.submitTask(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void activeTimeOfAnEndedSessionIsTrackedOnReturn() throws Exception {
        ActivityController<GameActivity> game = Sdk.start();
        // Flags written from the observer lambdas: index 0 by the background observer, index 1 by
        // the foreground one. An array is used because a lambda can only capture effectively final
        // locals.
        boolean[] seen = new boolean[2];
        ForeBackgroundManager.getInstance().registerBackgroundObserver(() -> seen[0] = true);
        ForeBackgroundManager.getInstance().registerForegroundObserver(() -> seen[1] = true);
        // Keeps the game in the foreground for more than a second, so the use time read after the
        // stop can reach 1.
        Thread.sleep(1100);
        game.pause().stop();
        drainEvents();
        assertTrue(ForeBackgroundManager.getInstance().isBackground());
        assertTrue(seen[0]);
        assertTrue(DataAgent.getAppUseTime() >= 1);

        // The limit is static, so it is saved here and restored in finally for later tests.
        int limit = DataAgent.sessionLimit;
        try {
            // With a large limit, coming back after a short background does not log an active_time
            // event. With a limit of 0 further down, the same return does log one.
            DataAgent.sessionLimit = 3600;
            // Clears captured logs so the checks below see only lines written after this point.
            ShadowLog.clear();
            game.start().resume();
            assertTrue(seen[1]);
            assertFalse(ForeBackgroundManager.getInstance().isBackground());
            assertFalse(Sdk.logged("DataAgent event active_time"));

            DataAgent.sessionLimit = 0;
            game.pause().stop();
            drainEvents();
            Thread.sleep(5);
            game.start().resume();
            // With the limit at 0, the return ends the previous session and reports its active
            // time. The negative check that follows rules out a reported value of exactly 0.
            assertTrue(Sdk.logged("DataAgent event active_time: active_time="));
            assertFalse(Sdk.logged("active_time=0,"));
        } finally {
            DataAgent.sessionLimit = limit;
        }
        game.pause().stop().destroy();
    }

    @Test
    public void logSwitchClosesEventGroups() {
        // With no switch map, the ad group counts as closed and the task group as open.
        Constant.logSwitch = null;
        assertTrue(LogEventController.isClosed(LogEventController.ACION_AD));
        assertFalse(LogEventController.isClosed(LogEventController.ACION_TASK));
        // In a map, 1 opens a group and 0 closes it. A "default" of 0 closes groups without their
        // own key, such as active time, while ad stays open through its own entry.
        Constant.logSwitch = new HashMap<>();
        Constant.logSwitch.put("ad", 1);
        Constant.logSwitch.put("task", 0);
        assertFalse(LogEventController.isClosed(LogEventController.ACION_AD));
        assertTrue(LogEventController.isClosed(LogEventController.ACION_TASK));
        Constant.logSwitch.put("default", 0);
        assertTrue(LogEventController.isClosed(LogEventController.ACION_ACTIVE_TIME));
        assertFalse(LogEventController.isClosed(LogEventController.ACION_AD));

        Sdk.start();
        ShadowLog.clear();
        // The task group is still closed here, so the event is dropped. After the map is set back
        // to null, the same call is logged.
        DataAgent.trackTaskEvent("1", "201", "0", "n", "t", "1", Constant.pubid);
        assertFalse(Sdk.logged("DataAgent event task"));
        Constant.logSwitch = null;
        DataAgent.trackTaskEvent("1", "201", "0", "n", "t", "1", Constant.pubid);
        assertTrue(Sdk.logged("DataAgent event task: enter_type=1,event_type=201"));
    }

    @Test
    public void startReachesFacebookAndGameAnalytics() {
        // Cleared first, so the equality below shows that Sdk.start set the key.
        GameAnalytics.gameKey = null;
        GameActivity game = Sdk.start().get();
        assertTrue(FacebookSdk.isInitialized());
        assertSame(RuntimeEnvironment.getApplication(), AppEventsLogger.activatedApp);
        assertEquals("gakey", GameAnalytics.gameKey);
        assertTrue(GameAnalytics.verboseLog);

        GameAnalytics.gameKey = null;
        // With the GA switch off, onCreate leaves the key unset. Turning the switch on and calling
        // onCreate again sets it.
        PlatformManager.initGaAnalySwitch(false);
        PlatformManager.onCreate(game);
        assertNull(GameAnalytics.gameKey);
        PlatformManager.initGaAnalySwitch(true);
        PlatformManager.onCreate(game);
        assertEquals("gakey", GameAnalytics.gameKey);
    }
}
