/*
 * Process-wide settings held in static fields, plus builders for https geo and resource URLs.
 */
package com.peldera.stgm.plugin;

import java.util.List;
import java.util.Map;

public class Constant {
    public static String appkey;
    public static String pubid;
    public static String cty;
    public static String language;
    public static String currentDomain;
    public static String publicResourceDir;
    public static String ip;
    public static String ipfeature;
    public static int iseu;
    public static boolean showPolicy;
    public static boolean agreePolicy;
    public static boolean confirm_gdpr;
    /** 地理信息刷新间隔，秒 */
    public static long geoUpdateTime;
    public static long appStartTime;
    public static int taskType;
    public static String tagTask;
    public static String categoryTask;
    public static String ages;
    public static String tags;
    public static Map<String, Integer> logSwitch;

    /**
     * Servers are tried in this order, and getUrlGeoServer picks the first one not yet failed. For
     * example, failed [geo] gives geo2, and both failed gives null; failedServers must not be
     * null.
     */
    private static final String[] GEO_SERVERS = {"geo", "geo2"};

    public static String getUrlGeoServer(List<String> failedServers) {
        for (String server : GEO_SERVERS) {
            if (!failedServers.contains(server)) {
                return server;
            }
        }
        return null;
    }

    public static String getUrlGeo(String serverUrl, String domain) {
        return "https://" + domain + "/" + serverUrl + "?t=" + getUrlTimestamp();
    }

    public static String getUrlResource(String domain, String path) {
        return "https://" + domain + (path.startsWith("/") ? "" : "/") + path;
    }

    public static String getUrlTemplate(String domain, String path) {
        return getUrlResource(domain, path);
    }

    /** 按小时变化的时间戳，避开中间缓存 */
    public static long getUrlTimestamp() {
        // Gives whole hours since the epoch, so every call within the same clock hour yields the
        // same value.
        return System.currentTimeMillis() / 3600000L;
    }
}
