/*
 * Holds a URL, headers, timeouts in milliseconds and an attempt count for HttpClient, escaping
 * spaces in the URL's last segment.
 */
package com.peldera.stgm.utils.http;

import com.peldera.stgm.utils.DLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Request {
    public String url;
    public Map<String, String> requestHeader;
    public int connTimeout = 30000;
    public int readTimeout = 30000;
    /**
     * Total attempts made by the async HttpClient methods, not extra retries.
     */
    public int retry = 3;

    public Request(String url) {
        if (url.contains(" ")) {
            try {
                url = url.substring(0, url.lastIndexOf("/") + 1) + URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "UTF-8");
                url = url.replaceAll("\\+", "%20");
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        this.url = url;
    }

    public Request(String url, int connTimeout, int readTimeout) {
        this(url);
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
    }

    public void addRequestHeader(String key, String value) {
        if (requestHeader == null)
            requestHeader = new HashMap<String, String>();
        requestHeader.put(key, value);
    }

    public void addRequestHeaders(Map<String, String> headers) {
        // Keeps the given map itself rather than a copy, dropping any headers added before.
        this.requestHeader = headers;
    }
}
