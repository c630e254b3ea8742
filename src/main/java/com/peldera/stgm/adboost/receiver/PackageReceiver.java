/*
 * On each package install broadcast, asks TaskUtils to pay out clicked promotion tasks whose apps
 * are now installed.
 */
package com.peldera.stgm.adboost.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldera.stgm.adboost.utils.TaskUtils;
import com.peldera.stgm.utils.DLog;

/**
 * 装上了应用：推广它的任务完成，发奖励；DataAdapter 不再推广它
 */
public class PackageReceiver extends BroadcastReceiver {
    private final Context context;

    public PackageReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match nothing.
        filter.addDataScheme("package");
        InterstitialReceiver.register(context, this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DLog.isDebug()) {
            DLog.d("adboost package added " + intent.getData());
        }
        // Checks every stored task, not just the added package; with a null listener the reward
        // goes to SelfAgent.activeListener.
        TaskUtils.checkTask(null);
    }
}
