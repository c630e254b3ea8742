/*
 * Checks that launching the example GameActivity through Sdk.start starts the SDK. The activity
 * becomes BaseAgent's current one and AppStart holds its application. Constant carries the
 * manifest's keys and the given domain, and the resource directory exists. Destroying the activity
 * clears the current activity.
 */
package com.peldera.stgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peldera.stgm.example.GameActivity;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void gameActivityStartsTheSdkWithTheManifestSettings() {
        // Only SERVER_DOMAIN is set here; the stgmdemo appkey and stgm pubid asserted below come
        // from the example's manifest.
        ActivityController<GameActivity> game = Sdk.start("SERVER_DOMAIN", "127.0.0.1:1");
        assertSame(game.get(), BaseAgent.currentActivity);
        assertNotNull(BaseAgent.HANDLER);
        assertSame(game.get().getApplication(), AppStart.mApp);
        assertEquals("stgmdemo", Constant.appkey);
        assertEquals("stgm", Constant.pubid);
        assertEquals("127.0.0.1:1", Constant.currentDomain);
        assertTrue(Constant.publicResourceDir.endsWith(File.separator));
        assertTrue(new File(Constant.publicResourceDir).isDirectory());
        game.pause().stop().destroy();
        assertNull(BaseAgent.currentActivity);
    }
}
