/*
 * Receives broadcasts for the task module and passes each intent to ReceiverHandler only while the
 * task system is switched on; otherwise the broadcast is dropped.
 */
package com.peldera.stgm.task.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldera.stgm.task.util.TaskTools;

public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isOpenTask = TaskTools.isOpenTaskSystem();
        if (!isOpenTask) {
            return;
        }
        ReceiverHandler.getInstance().onReceive(intent);
    }

}
