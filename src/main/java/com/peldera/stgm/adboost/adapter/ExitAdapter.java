/*
 * Shows an exit screen. loadExitAd registers an ExitReceiver tied to this adapter's uniqueId and
 * reports the load at once, and show launches AdActivity in exit mode carrying the same id and
 * whether an exit ad is available. onDestroy unregisters the receiver.
 */
package com.peldera.stgm.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldera.stgm.adboost.AdActivity;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.receiver.ExitReceiver;

import java.util.UUID;

public class ExitAdapter implements AdAdapter {

    private Context context;
    /**
     * The same id goes to the receiver and to every intent this adapter starts.
     */
    private final String uniqueId = UUID.randomUUID().toString();
    private ExitReceiver receiver;

    private ExitAdapterListener listener;

    public void setExitAdapterListener(ExitAdapterListener listener) {
        this.listener = listener;
    }

    public void loadExitAd(Context context) {
        this.context = context;
        // Built only once per adapter; onDestroy clears it so the next load creates a fresh one.
        if (receiver == null) {
            receiver = new ExitReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void show() {
        // show_ad tells AdActivity whether an exit interstitial exists; the screen is launched
        // either way.
        boolean showAd = DataAdapter.hasSelfAd("interstitial", "exit");
        // context comes only from loadExitAd, so show needs a load first.
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("view_type", 1);
        intent.putExtra("page", "exit");
        intent.putExtra("show_ad", showAd);

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
