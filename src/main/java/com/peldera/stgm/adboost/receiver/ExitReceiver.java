/*
 * Exit-dialog receiver: "exit" and "no" go to the ExitAdapterListener, and every other event falls
 * back to the inherited show, click, close and error handling.
 */
package com.peldera.stgm.adboost.receiver;

import android.content.Context;

import com.peldera.stgm.adboost.adapter.ExitAdapter;
import com.peldera.stgm.adboost.adapter.ExitAdapterListener;

/**
 * 退出框的回调：退出、不退出，其余同插屏
 */
public class ExitReceiver extends InterstitialReceiver {
    public ExitReceiver(Context context, String uniqueId, ExitAdapter adapter, ExitAdapterListener listener) {
        super(context, uniqueId, adapter, listener);
    }

    @Override
    protected void onEvent(String event) {
        // The casts hold because the constructor only accepts an ExitAdapterListener, and
        // onReceive skips a null listener.
        if ("exit".equals(event)) {
            ((ExitAdapterListener) listener).onExitClicked(adapter);
        } else if ("no".equals(event)) {
            ((ExitAdapterListener) listener).onNoClicked(adapter);
        } else {
            super.onEvent(event);
        }
    }
}
