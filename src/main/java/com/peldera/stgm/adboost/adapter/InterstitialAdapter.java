/*
 * Chooses at show time between two interstitial sources: an AdActivity screen fed by the ad data
 * pool and a task view from TaskAgent. loadInterstitialAd checks the network, registers an
 * InterstitialReceiver under this adapter's uniqueId and reports the load at once. show(page) asks
 * AdConfig about the self task for that page and routes to one source, falling back to the other
 * when the preferred one has no data. onDestroy unregisters the receiver.
 */
package com.peldera.stgm.adboost.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldera.stgm.adboost.AdActivity;
import com.peldera.stgm.adboost.AdError;
import com.peldera.stgm.adboost.model.AdConfig;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.receiver.InterstitialReceiver;
import com.peldera.stgm.task.TaskAgent;
import com.peldera.stgm.task.TaskViewListener;
import com.peldera.stgm.utils.SystemUtils;

import java.util.UUID;

public class InterstitialAdapter implements AdAdapter {

    /**
     * The same id goes to the receiver and to each AdActivity this adapter launches.
     */
    private final String uniqueId = UUID.randomUUID().toString();
    private Context context;
    private AdAdapterListener listener;
    private InterstitialReceiver receiver;

    /**
     * has Interstitial Ad or not
     *
     * @param page
     */
    public static boolean hasInterstitial(String page) {
        // True when either the interstitial pool or TaskAgent has something to show.
        return DataAdapter.hasAdDataByType("interstitial") || TaskAgent.hasInterstitialTaskData();
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Without a network, NETWORK_ERROR is reported and no receiver is registered.
     */
    public void loadInterstitialAd(Context context) {
        this.context = context;
        if (!SystemUtils.isNetworkAvailable()) {
            if (listener != null) {
                listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }
        if (receiver == null) {
            receiver = new InterstitialReceiver(context, uniqueId, this, listener);
        }
        receiver.register();
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Needs a prior loadInterstitialAd, which sets context.
     */
    public void show(String page) {
        int showAd = 1;
        // set only when the self task detection returned 1
        int taskChecked = 0;
        // The result picks the route: 2 prefers the task view, 1 defers to showSelfTask (mode 1
        // prefers AdActivity, any other mode the task view), and -1, 0 or any other value use
        // AdActivity with no task fallback.
        int task = AdConfig.getInstance().detectionSelfTask("interstitial", page);

        switch (task) {
            case -1:

                break;
            case 1:
                int showMode = AdConfig.getInstance().showSelfTask("interstitial", page);
                showAd = showMode == 1 ? 1 : 0;
                taskChecked = 1;
                break;
            case 0:

                break;
            case 2:

                showAd = 0;
                break;
            default:
                break;
        }


        // Example: task 1 with showMode 0 and no task data reaches the last branch and still opens
        // AdActivity if interstitial data exists; task 2 with no task data shows nothing.
        if (showAd != 0) {
            if (DataAdapter.hasAdDataByType("interstitial")) {
                Intent intent = new Intent(context, AdActivity.class);
                intent.putExtra("unique_id", uniqueId);
                intent.putExtra("view_type", 1);
                intent.putExtra("page", page);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else if (task != -1 && taskChecked != 0 && TaskAgent.hasInterstitialTaskData()) {
                // Task views report show and close through the listener; the AdActivity route
                // makes no such calls from here.
                TaskAgent.showTaskInterstitialView(page, new TaskViewListener() {
                    @Override
                    public void onShow() {
                        if (listener != null) {
                            listener.onAdShow(InterstitialAdapter.this);
                        }
                    }

                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onAdClose(InterstitialAdapter.this);
                        }
                    }
                });
            }
        } else if (TaskAgent.hasInterstitialTaskData()) {
            TaskAgent.showTaskInterstitialView(page, new TaskViewListener() {
                @Override
                public void onShow() {
                    if (listener != null) {
                        listener.onAdShow(InterstitialAdapter.this);
                    }
                }

                @Override
                public void onClose() {
                    if (listener != null) {
                        listener.onAdClose(InterstitialAdapter.this);
                    }
                }
            });
        } else if (taskChecked != 0 && DataAdapter.hasAdDataByType("interstitial")) {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra("unique_id", uniqueId);
            intent.putExtra("view_type", 1);
            intent.putExtra("page", page);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Clears the receiver so a later load registers a new one.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }
}
