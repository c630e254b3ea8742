/*
 * Offers a "more" screen of ads. hasMore checks that the unzipped template directory exists and
 * the "more" pool is non-empty. loadMoreAd registers a MoreAdReceiver under this adapter's
 * uniqueId and reports the load at once, and show opens AdActivity with view_type 4 and that id.
 * onDestroy unregisters the receiver.
 */
package com.peldera.stgm.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldera.stgm.adboost.AdActivity;
import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.receiver.MoreAdReceiver;
import com.peldera.stgm.utils.DLog;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MoreAdapter implements AdAdapter {
    private Context context;
    private final String uniqueId = UUID.randomUUID().toString();
    private MoreAdReceiver receiver = null;

    private AdAdapterListener listener;

    /**
     * Any exception while checking is logged and yields false.
     */
    public static boolean hasMore() {
        try {
            File file = new File(SelfConstant.upZipTemplatePath);
            if (!file.exists()) {
                return false;
            }
            List<?> dataList = DataAdapter.getSelfAdData("more");
            return dataList != null && dataList.size() > 0;
        } catch (Exception e) {
            DLog.e("hasMore error", e);
        }
        return false;
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the interstitial adapter, registers without a network check and never reports an
     * error.
     */
    public void loadMoreAd(Context context) {
        this.context = context;
        if (receiver == null) {
            receiver = new MoreAdReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * context comes only from loadMoreAd, so a load must come first; no page or show_ad extra is
     * sent.
     */
    public void show() {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 4);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Clears the receiver so a later load registers a new one.
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
