/*
 * Tests MetaPlatform's purchase bridge: invokePlat passes a SKU to CustomIapHelper, which records
 * it along with response 3, and invokeGame with MP_BUY answers "MetaPlatform". After onDestroy,
 * invokePlat still answers "MetaPlatform" but no SKU reaches the helper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldera.stgm.Sdk;
import com.peldera.stgm.example.GameActivity;
import com.purchase.iap.CustomIapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MetaPlatformTest {

    @Test
    public void purchaseFromTheGameIsAnsweredUnpaid() {
        ActivityController<GameActivity> game = Sdk.start();
        // Clears the static lastSku so the next assertion sees only this call.
        CustomIapHelper.lastSku = null;
        assertEquals("MetaPlatform", MetaPlatform.invokePlat(game.get(), "coins_100"));
        assertEquals("coins_100", CustomIapHelper.lastSku);
        assertEquals(3, CustomIapHelper.lastResponse);
        MetaPlatform.onActivityResult(10001, 0, null);
        assertEquals("MetaPlatform", MetaPlatform.invokeGame(MetaPlatform.MP_BUY, "coins_100"));

        MetaPlatform.onDestroy();
        CustomIapHelper.lastSku = null;
        assertEquals("MetaPlatform", MetaPlatform.invokePlat(game.get(), "coins_200"));
        assertNull(CustomIapHelper.lastSku);
    }
}
