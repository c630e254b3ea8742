package com.peldera.stgm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.utils.http.HttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

/** Starts the SDK as a game does: the example's activity, with the given manifest meta-data. */
public final class Sdk {
    /**
     * The game from the previous call, kept so the next call can end it.
     */
    private static ActivityController<GameActivity> last;

    private Sdk() {
    }

    /** Pairs of meta-data name and value, set on the app before the game starts. */
    public static ActivityController<GameActivity> start(String... metaData) {
        if (last != null && !last.get().isDestroyed()) {
            // singletons live as long as the process: end the game of an earlier test first
            last.pause().stop().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Set before setup, so the SDK sees the flag as the game starts.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Meta-data must be in place before setup, because the game reads it while starting.
        Bundle bundle = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The arguments are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < metaData.length; i += 2) {
            bundle.putString(metaData[i], metaData[i + 1]);
        }
        last = Robolectric.buildActivity(GameActivity.class).setup();
        return last;
    }

    /** Whether the SDK's log holds a line with the text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("stgm")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits (20 s at most) until HttpClient's pool has run every request, running what they post to the main looper. */
    public static void awaitHttp() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClient.executorService;
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Quiet must hold both before and after idling the main looper, because posted work
            // can submit new requests. After 20 s this returns without failing.
            boolean quiet = pool.getCompletedTaskCount() == pool.getTaskCount();
            ShadowLooper.idleMainLooper();
            if (quiet && pool.getCompletedTaskCount() == pool.getTaskCount() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
