/*
 * Listens for AdActivity's ad-event broadcast and passes on only the events tagged with this
 * receiver's unique_id. Several receivers can share the action, and the id keeps each adapter from
 * seeing another's events. A flag guards register and unregister against repeated calls.
 * Subclasses override onEvent to add event names.
 */
package com.peldera.stgm.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.peldera.stgm.adboost.AdActivity;
import com.peldera.stgm.adboost.AdError;
import com.peldera.stgm.adboost.adapter.AdAdapter;
import com.peldera.stgm.adboost.adapter.AdAdapterListener;

/**
 * 收 AdActivity 为本适配器（unique_id）发回的展示、点击、关闭、出错
 */
public class InterstitialReceiver extends BroadcastReceiver {
    private final Context context;
    private final String uniqueId;
    protected final AdAdapter adapter;
    protected final AdAdapterListener listener;
    /**
     * Guards unregister, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registered;

    public InterstitialReceiver(Context context, String uniqueId, AdAdapter adapter, AdAdapterListener listener) {
        this.context = context;
        this.uniqueId = uniqueId;
        this.adapter = adapter;
        this.listener = listener;
    }

    public void register() {
        if (!registered) {
            registered = true;
            register(context, this, new IntentFilter(AdActivity.ACTION_AD_EVENT));
        }
    }

    static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the exported flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener drops every event; a missing unique_id matches no receiver, and a
        // missing or unknown event name does nothing.
        if (listener != null && uniqueId.equals(intent.getStringExtra("unique_id"))) {
            onEvent(intent.getStringExtra("event"));
        }
    }

    protected void onEvent(String event) {
        if ("show".equals(event)) {
            listener.onAdShow(adapter);
        } else if ("click".equals(event)) {
            listener.onAdClicked(adapter);
        } else if ("close".equals(event)) {
            listener.onAdClose(adapter);
        } else if ("error".equals(event)) {
            // Every error broadcast is reported as NO_FILL, whatever its cause.
            listener.onAdError(adapter, AdError.NO_FILL);
        }
    }
}
