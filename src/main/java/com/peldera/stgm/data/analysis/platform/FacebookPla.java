/*
 * Starts the Facebook SDK and app-event logging when the FACEBOOK_SWITCH manifest meta-data is
 * true, using the Application object held by AppStart.
 */
package com.peldera.stgm.data.analysis.platform;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.SystemUtils;

public class FacebookPla {
    public static void applicationOnCreate(){
        boolean isFbOpen = SystemUtils.getMetaDataBoolean("FACEBOOK_SWITCH");
        if(DLog.isDebug()){
            DLog.d("FacebookPla switch==>" + isFbOpen);
        }
        if (isFbOpen){
            // Without the Application object nothing is started and only an error is logged; SDK
            // exceptions are logged and swallowed so startup continues.
            if(AppStart.mApp != null) {
                try {
                    FacebookSdk.sdkInitialize(AppStart.mApp);
                    AppEventsLogger.activateApp(AppStart.mApp);
                } catch (Exception e) {
                    DLog.e(e);
                }
            }else{
                DLog.e("appplication is null!!!");
            }
        }
    }
}
