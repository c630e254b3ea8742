/*
 * Refreshes the device's geo information from a geo server and stores it in AppStart.cache and
 * Constant. updateGeo skips the request when a previous result is recent enough; otherwise it
 * fetches from a URL chosen by Constant.getUrlGeoServer and hands failures to reUpdateGeo, which
 * calls itself again until no server URL is returned or a request gets a response. Both paths read
 * the geo response header and pass it to setGeoInfo, which parses the JSON and updates the policy
 * flags. failedServers is static state shared by these calls, reset at the start of updateGeo and
 * after a successful retry.
 */
package com.peldera.stgm.utils;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.plugin.InfoUpdateCallback;
import com.peldera.stgm.utils.http.Callback;
import com.peldera.stgm.utils.http.HttpUtils;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeoUtils {
    /**
     * Collects each server that failed in the current round; passed to Constant.getUrlGeoServer
     * whenever a server is chosen.
     */
    private static List<String> failedServers = new ArrayList<>();
    public static void updateGeo(final InfoUpdateCallback callback) {
        // Cleared first so failures from an earlier round are not passed on to server selection.
        failedServers.clear();
        final String serverUrl = Constant.getUrlGeoServer(failedServers);
        if(TextUtils.isEmpty(serverUrl)){
            if (DLog.isDebug()) {
                DLog.d("geo update serverurl is null");
            }
            return;
        }
        long last = AppStart.cache.getLong("geo_last_update_time");
        long now = System.currentTimeMillis();
        // Interval in seconds, defaulting to 604800 (seven days) when none is configured.
        long time = Constant.geoUpdateTime > 0 ? Constant.geoUpdateTime : 604800L;
        if (DLog.isDebug()) {
            DLog.d("geo update time==>"+Constant.geoUpdateTime+",diff==>"+time);
        }
        // The stored result is reused only with a callback, an elapsed time within the interval
        // and a known IP; e.g. an update 3 days ago gives 259200 s, at most 604800, so onCall runs
        // at once without a request. A null callback always triggers a fetch.
        if (callback != null && (now-last)/1000 <= time && !TextUtils.isEmpty(Constant.ip)) {
        	callback.onCall();
        } else {
            HttpUtils.get(Constant.getUrlGeo(serverUrl, Constant.currentDomain), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    DLog.e("geo update onFailure",e);
                    // Recorded before retrying, so reUpdateGeo selects a server with this one
                    // already in the list.
                    failedServers.add(serverUrl);
                    reUpdateGeo(callback);
                }
                @Override
                public void onResponse(com.peldera.stgm.utils.http.Response response) {
                	// Only the first geo header value is used; the timestamp advances only when
                	// that header is present, so a response without it leads to a new fetch next
                	// time, yet the callback still runs.
                	List<String> list = response.responseHeader.get("geo");
                    if (list != null && list.size() > 0) {
                        setGeoInfo(list.get(0));
                        if (DLog.isDebug()) {
                        	DLog.d("geo update "+list.get(0));
                        }
                        AppStart.cache.putLong("geo_last_update_time", System.currentTimeMillis());
                    }
                    if (callback != null) {
                        callback.onCall();
                    }
                }
            });
        }
    }
    public static void reUpdateGeo(final InfoUpdateCallback callback) {
        final String serverUrl = Constant.getUrlGeoServer(failedServers);
        if(TextUtils.isEmpty(serverUrl)){
            if (DLog.isDebug()) {
                DLog.d("geo update serverurl is null");
            }
            // When no server is left the callback still runs, even though nothing was updated.
            if (callback != null) callback.onCall();
            return;
        }else{
            HttpUtils.get(Constant.getUrlGeo(serverUrl, Constant.currentDomain), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    DLog.e("geo update onFailure",e);
                    failedServers.add(serverUrl);
                    reUpdateGeo(callback);
                }
                @Override
                public void onResponse(com.peldera.stgm.utils.http.Response response) {
                    // A success ends the retry chain, so the list starts empty for the next one.
                    failedServers.clear();
                    List<String> list = response.responseHeader.get("geo");
                    if (list != null && list.size() > 0) {
                        setGeoInfo(list.get(0));
                        if (DLog.isDebug()) {
                        	DLog.d("geo update "+list.get(0));
                        }
                        AppStart.cache.putLong("geo_last_update_time", System.currentTimeMillis());
                    }
                    if (callback != null) {
                        callback.onCall();
                    }
                }
            });
        }
    }
    public static void setGeoInfo(String info) {
        // The raw text is stored before parsing, so it is kept even when the JSON is malformed.
        AppStart.cache.putString("geo_info", info);
        try {
            JSONObject json = new JSONObject(info);
            String cty = json.optString("cty");
            AppStart.cache.putString("geo_cty", cty);
            String areaCode = json.optString("code");
            AppStart.cache.putString("geo_areacode", areaCode);
            String ip = json.optString("ip");
            AppStart.cache.putString("ip", ip);
            String ipfeature = json.optString("ipfeature");
            AppStart.cache.putString("ipfeature", ipfeature);
            Constant.cty = LocalUtils.getCty();
            // Constant values are read back from the cache right after writing it, keeping both in
            // step.
            Constant.ip = AppStart.cache.getString("ip");
            Constant.ipfeature = AppStart.cache.getString("ipfeature");

            // optInt gives 0 when iseu is missing, and 0 is handled as outside the EU.
            int iseu = json.optInt("iseu");
            if (Constant.showPolicy) {
	            // Compares with the previous Constant.iseu, which is overwritten only below; the
	            // agreement flags reset only on a change from 0 to 1, while 1 followed by 1 leaves
	            // them as they are.
	            if (iseu == 1 && Constant.iseu == 0) { //欧盟地区
	                Constant.agreePolicy = false;
	                Constant.confirm_gdpr = false;
	            } else if (iseu == 0) {
	                // A value of 0 marks both agreements as given.
	                Constant.agreePolicy = true;
	                Constant.confirm_gdpr = true;
	            }
            }
            
            Constant.iseu = iseu;
            AppStart.cache.putInt("is_eu", Constant.iseu);
        } catch (Exception e) {
        	DLog.e(e);
        }
    }
}
