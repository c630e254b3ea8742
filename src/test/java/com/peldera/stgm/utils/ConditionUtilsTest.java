/*
 * Tests ConditionUtils, which checks condition expressions against the ad type, the page, and the
 * static country and language in Constant. They cover three things: how single clauses and clauses
 * joined with & are judged, how ad picks one entry from a list of prioritized conditions, and how
 * checkCtrl, conditionResult and adCtrl read configs fetched from a local Backend or cached in
 * AppStart.cache. Because the Constant fields are shared static state, each test sets them before
 * asserting.
 */
package com.peldera.stgm.utils;

import static com.peldera.stgm.utils.ConditionUtils.ad;
import static com.peldera.stgm.utils.ConditionUtils.adCtrl;
import static com.peldera.stgm.utils.ConditionUtils.app;
import static com.peldera.stgm.utils.ConditionUtils.appByAdType;
import static com.peldera.stgm.utils.ConditionUtils.checkCtrl;
import static com.peldera.stgm.utils.ConditionUtils.conditionResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Condition;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConditionUtilsTest {

    @Test
    public void clausesOnEachVariableJoinedByAnd() {
        // The cty_ and lang_ clauses read these static fields, so they are set here to keep
        // results independent of earlier tests.
        Constant.cty = "us";
        Constant.language = "en";
        assertTrue(app(null, null, null, null));
        assertTrue(app("", "video", "home", null));
        assertTrue(app("adtype_in:banner,video", "video", null, null));
        assertFalse(app("adtype_in:banner", "video", null, null));
        assertTrue(app("page_out:exit", null, "home", null));
        assertFalse(app("page_out:home,exit", null, "exit", null));
        // Every & clause must hold, and spaces around & are allowed: "us" is in de,us and "en" is
        // not fr, so this is true.
        assertTrue(app("cty_in:de,us & lang_out:fr", null, null, null));
        // lang_out:en fails because the language is en, which makes the whole expression false.
        assertFalse(app("cty_in:us&lang_out:en", null, null, null));
        assertFalse(app("age_in:18", null, null, null));
        // A clause whose variable has no _in or _out suffix, or has another suffix, is false even
        // when the value matches.
        assertFalse(app("adtype:video", "video", null, null));
        assertFalse(app("adtype_is:video", "video", null, null));
        assertTrue(appByAdType("adtype_in:video", "video"));
    }

    @Test
    public void adPicksTheHighestPriorityThatHoldsPreferringAnExpression() {
        // Indexes 0 to 3 have priorities 1, 2, 2 and 2, and index 0 and index 2 have empty
        // expressions.
        List<Condition> list = Arrays.asList(c("", 1), c("adtype_in:banner", 2), c("", 2), c("adtype_in:video", 2));
        // For video, indexes 2 and 3 hold at priority 2, and the one with an expression (index 3)
        // wins over the empty one.
        assertEquals(3, ad(list, "video", null, null));
        // For banner, index 1 holds at priority 2 with an expression, so it wins over the empty
        // index 2.
        assertEquals(1, ad(list, "banner", null, null));
        // For native, only the empty entries hold, and index 2 has the higher priority of those
        // two.
        assertEquals(2, ad(list, "native", null, null));
        // A list holding only the banner condition has nothing that holds for video, which gives
        // -1.
        assertEquals(-1, ad(list.subList(1, 2), "video", null, null));
    }

    @Test
    public void adCtrlAndAppParametersFromTheConfigs() throws Exception {
        try (Backend backend = new Backend()) {
            // awaitHttp waits for the start-up requests, so the served configs are loaded before
            // any assertion.
            Sdk.start("SERVER_DOMAIN", backend.domain());
            Sdk.awaitHttp();
            assertTrue(checkCtrl("check_ctrl"));
            assertFalse(checkCtrl("other"));
            assertTrue(conditionResult());
            // The result follows the country at call time, so switching to de flips it.
            Constant.cty = "de";
            assertFalse(conditionResult());

            assertFalse(adCtrl("interstitial", "exit", null));
            // The first close_show entry has an empty condition and an empty value, and the second
            // holds only on page exit and lists interstitial.
            AppStart.cache.put("LAST_AD_CONFIG_DATA", "{\"adctrl\":{\"close_show\":[{\"condition\":\"\",\"value\":\"\"},"
                    + "{\"condition\":\"page_in:exit\",\"value\":\"interstitial,inmobi\"}]}}");
            assertTrue(adCtrl("interstitial", "exit", null));
            // On home only the empty entry holds, and its value names no type, so the answer is
            // false.
            assertFalse(adCtrl("interstitial", "home", null));
            assertFalse(adCtrl("video", "exit", null));
        }
    }

    private static Condition c(String expression, int priority) {
        Condition c = new Condition();
        c.expression = expression;
        c.priority = priority;
        return c;
    }
}
