/*
 * Starts the SDK against a local Backend and checks that the app config it serves at start is
 * stored under last_app_cfg and spread into the Constant fields, and that isDelay follows the
 * configured start delay. On a later start whose config fetch fails, the cached JSON is kept and
 * its values are applied.
 */
package com.peldera.stgm.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.server.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void appConfigArrivesAtStartAndAFailedFetchKeepsTheCachedOne() throws Exception {
        try (Backend backend = new Backend()) {
            Sdk.start("SERVER_DOMAIN", backend.domain());
            Sdk.awaitHttp();
            JSONObject cfg = new JSONObject(AppStart.cache.getString("last_app_cfg"));
            assertEquals("cty_in:us", cfg.getJSONObject("app").getString("condition"));
            // The config's task array is also stored on its own, as a string equal to the array's
            // JSON.
            assertEquals(cfg.getJSONArray("task").toString(), AppStart.cache.getString("last_app_task"));
            assertEquals(Boolean.FALSE, AppStart.cache.getObject("isChildDirected"));
            assertEquals(1, Constant.taskType);
            assertEquals("puzzle,casual", Constant.tagTask);
            assertEquals("game", Constant.categoryTask);
            assertEquals("18-24", Constant.ages);
            assertEquals("puzzle,casual", Constant.tags);
            assertEquals(Integer.valueOf(1), Constant.logSwitch.get("ad"));
            assertTrue(Constant.showPolicy);
            assertEquals(86400, Constant.geoUpdateTime);
            // The code sets appStartTime to steer isDelay: at now it is still within the delay,
            // and 3001 ms earlier it is past it.
            Constant.appStartTime = System.currentTimeMillis();
            assertTrue(AppStart.getInstance().isDelay());
            Constant.appStartTime -= 3001; // start_delay is 3 s
            assertFalse(AppStart.getInstance().isDelay());

            // the next start: the fetch fails, the cached config stays and is used
            String cached = "{\"taskType\":2,\"start_delay\":60}";
            AppStart.cache.put("last_app_cfg", cached);
            // With the config path failing, the restart keeps the cached JSON, so taskType 2 and
            // start_delay 60 apply and isDelay is true again.
            backend.fail("/v5/0");
            AppStart.getInstance().start(AppStart.mApp);
            Sdk.awaitHttp();
            assertEquals(cached, AppStart.cache.getString("last_app_cfg"));
            assertEquals(2, Constant.taskType);
            assertTrue(AppStart.getInstance().isDelay());
        }
    }
}
