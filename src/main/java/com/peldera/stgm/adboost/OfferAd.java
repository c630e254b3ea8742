/*
 * Singleton that offers promotion tasks from offer campaigns whose priority is at least the given
 * value. show lists them all in a dialog, while showTask shows only the first one with a start
 * button; both post their dialog to BaseAgent's handler on the current activity. A choice records
 * the click with DataAdapter, opens the campaign's target and, when a data agent is present, logs
 * a click event.
 */
package com.peldera.stgm.adboost;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.peldera.stgm.R;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.adboost.utils.ActionUtils;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.BaseAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务系统之外（taskType 不为 1）的推广任务：offer 活动，优先级不低于 priority；点了记下任务并去装应用
 */
public class OfferAd {
    private OfferAd() {
    }

    public static OfferAd getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final OfferAd instance = new OfferAd();
    }

    public boolean hasOffer(int priority) {
        // Uses the same filter as show, so true means show's list will not be empty.
        return !offers(priority).isEmpty();
    }

    /**
     * 任务列表
     */
    public void show(final int priority) {
        final List<SelfAdData> offers = offers(priority);
        String[] items = new String[offers.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = label(offers.get(i));
        }
        // The builder is made on the calling thread with BaseAgent.currentActivity as it is at
        // call time; only builder.show is deferred.
        show(new AlertDialog.Builder(BaseAgent.currentActivity).setTitle(R.string.peldera_offer_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes into the offers list built for this dialog, in the same
                        // order as items.
                        click(offers.get(which), priority);
                    }
                }));
    }

    /**
     * 单个任务的弹窗
     */
    public void showTask(final int priority) {
        // Takes the first match in campaign order; it needs hasOffer(priority) to be true, or
        // get(0) throws IndexOutOfBoundsException.
        final SelfAdData offer = offers(priority).get(0);
        show(new AlertDialog.Builder(BaseAgent.currentActivity).setTitle(label(offer)).setMessage(offer.sdesc)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.peldera_start_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(offer, priority);
                    }
                }));
    }

    private static void show(final AlertDialog.Builder builder) {
        // builder.show runs later on BaseAgent's handler, not on the caller's thread.
        BaseAgent.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
    }

    private static List<SelfAdData> offers(int priority) {
        List<SelfAdData> offers = new ArrayList<SelfAdData>();
        for (SelfAdData data : DataAdapter.getSelfAdData("offer")) {
            // Priority is a lower bound: a priority of 2 keeps offers of 2 and above.
            if (data.priority >= priority) {
                offers.add(data);
            }
        }
        return offers;
    }

    private static String label(SelfAdData offer) {
        if (!SelfConstant.showCoins) {
            return offer.title;
        }
        // Coins are scaled by the exchange rate and rounded, e.g. 15 coins at an exchange of 0.5
        // give "Title +8 " followed by the unit.
        return offer.title + " +" + Math.round(offer.coins * SelfConstant.exchange) + " " + SelfConstant.currencyUnit;
    }

    private static void click(SelfAdData offer, int priority) {
        // Recorded before the target opens, so the click time and task are stored even if
        // navigation leaves the app.
        DataAdapter.clickTask(offer.pkgname, priority);
        ActionUtils.gotoAction(BaseAgent.currentActivity, offer, "offer");
        if (SelfConstant.hasDataAgent) {
            EventUtils.event("offer", null, "click", offer);
        }
    }
}
