/*
 * More-games page receiver; show, click and close come from the inherited handling, with the
 * adapter typed as MoreAdapter.
 */
package com.peldera.stgm.adboost.receiver;

import android.content.Context;

import com.peldera.stgm.adboost.adapter.AdAdapterListener;
import com.peldera.stgm.adboost.adapter.MoreAdapter;

/**
 * 更多游戏页的回调：展示、点击、关闭
 */
public class MoreAdReceiver extends InterstitialReceiver {
    public MoreAdReceiver(Context context, String uniqueId, MoreAdapter adapter, AdAdapterListener listener) {
        super(context, uniqueId, adapter, listener);
    }
}
