// Stand-in for the in-app-billing helper library the game links in (not this project's code).
// Billing is not rebuilt: no purchase ever completes, every buy is answered "unpaid".
package com.purchase.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class CustomIapHelper {
    /** Answer to the last purchase: -1 none yet, 3 billing unavailable (unpaid). */
    public static int lastResponse = -1;
    public static String lastSku;
    private static String publicKey;

    public static void InitIap(Activity activity, String key) {
        publicKey = key;
        Log.d("IabHelper", "billing set up for " + activity.getPackageName());
    }

    public static void buy(Activity activity, String sku) throws Exception {
        if (publicKey == null) {
            throw new IllegalStateException("IAP helper is not set up");
        }
        lastSku = sku;
        lastResponse = 3;
        Log.d("IabHelper", "purchase " + sku + " not completed: billing unavailable");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IabHelper", "onActivityResult " + requestCode + " " + resultCode + ": no purchase data");
    }

    public static void onDestroy() {
        publicKey = null;
    }
}
