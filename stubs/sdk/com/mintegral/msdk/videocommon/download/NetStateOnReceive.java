// Stand-in for the Mintegral SDK (an ad network, not rebuilt): the network-change receiver; the stand-in has nothing to resume.
package com.mintegral.msdk.videocommon.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetStateOnReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
