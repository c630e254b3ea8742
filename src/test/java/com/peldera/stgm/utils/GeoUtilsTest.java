package com.peldera.stgm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.plugin.InfoUpdateCallback;
import com.peldera.stgm.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests for the geo look-up, which sets the country, the EU flag and consent.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {
    /**
     * Each lookUp must add exactly one call, even when every server fails.
     */
    private final AtomicInteger calls = new AtomicInteger();
    private final InfoUpdateCallback callback = new InfoUpdateCallback() {
        @Override
        public void onCall() {
            calls.incrementAndGet();
        }
    };

    @Test
    public void geoLookupSetsCountryAndConsentAndMovesToTheNextServer() throws Exception {
        try (Backend backend = new Backend()) {
            Sdk.start("SERVER_DOMAIN", backend.domain());
            Sdk.awaitHttp();
            // These values come from the look-up that Sdk.start runs. That run is not counted,
            // because the callback is handed only to lookUp.
            assertEquals("127.0.0.1", Constant.ip);
            assertEquals("us", Constant.cty);
            assertEquals(0, Constant.iseu);

            // a fresh answer is kept: no look-up
            backend.caller = "127.0.0.2";
            lookUp(System.currentTimeMillis());
            assertEquals(1, calls.get());
            assertEquals("us", Constant.cty);

            // two days old is stale under the app config's geoUpdateTime (one day): an EU address takes consent back
            lookUp(System.currentTimeMillis() - 172800000L);
            assertEquals(2, calls.get());
            assertEquals("de", Constant.cty);
            assertEquals(1, Constant.iseu);
            assertFalse(Constant.agreePolicy);
            assertFalse(Constant.confirm_gdpr);

            // the first server fails, the second answers: a non-EU address gives consent
            backend.fail("/geo");
            // With no caller set, the backend gives its own answer, which this test expects to map
            // to "us".
            backend.caller = null;
            // A last update time of 0 is older than any update time, so a look-up always runs.
            lookUp(0);
            assertEquals(3, calls.get());
            assertEquals("us", Constant.cty);
            assertTrue(Constant.agreePolicy);
            assertTrue(Constant.confirm_gdpr);

            // every server fails: the callback still goes on with what the cache holds
            backend.fail("/geo2");
            lookUp(0);
            assertEquals(4, calls.get());
            assertEquals("us", Constant.cty);
        }
    }

    @Test
    public void lookupWithoutAKeptAddressOrAGeoHeaderStillCallsBack() throws Exception {
        try (Backend backend = new Backend()) {
            Sdk.start("SERVER_DOMAIN", backend.domain());
            Sdk.awaitHttp();
            // a fresh time but no address kept: the address is looked up
            Constant.ip = "";
            backend.caller = "127.0.0.2";
            lookUp(System.currentTimeMillis());
            assertEquals(1, calls.get());
            assertEquals("127.0.0.2", Constant.ip);

            // an answer without the geo header: the callback goes on with what the cache holds
            backend.data.put("geo.json", "{}");
            lookUp(0);
            assertEquals(2, calls.get());
            assertEquals("de", Constant.cty);
        }
    }

    /**
     * The time is written to the cache first because updateGeo decides from it whether to look up.
     * Waiting on HTTP lets the asserts see the result.
     */
    private void lookUp(long lastUpdate) throws InterruptedException {
        AppStart.cache.putLong("geo_last_update_time", lastUpdate);
        GeoUtils.updateGeo(callback);
        Sdk.awaitHttp();
    }
}
