package com.peldera.stgm.example;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the backend stand-in and the example game under Robolectric, runs until the app config has arrived and
 * prints what the SDK does.
 * Run: mvn -q test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        try (Backend backend = new Backend()) {
            ActivityController<GameActivity> game = Sdk.start("SERVER_DOMAIN", backend.domain());
            Sdk.awaitHttp();
            System.out.println("app config: " + AppStart.cache.getString("last_app_cfg"));
            game.pause().stop().destroy();
        }
    }
}
