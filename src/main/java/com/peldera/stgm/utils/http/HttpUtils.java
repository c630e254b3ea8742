/*
 * Shortcuts that build a Request from a URL with default timeouts and attempts, then hand it to
 * HttpClient, either with a Callback on the pool or returning the Response directly.
 */
package com.peldera.stgm.utils.http;

import java.io.IOException;
import java.util.Map;

public class HttpUtils {
    public static void get(String url, Callback callback) {
        HttpClient.get(new Request(url), callback);
    }

    public static void get(String url, Map<String, String> requestHeader, Callback callback) {
        Request request = new Request(url);
        request.addRequestHeaders(requestHeader);
        HttpClient.get(request, callback);
    }

    public static Response get(String url) throws IOException {
        return HttpClient.get(new Request(url));
    }

    public static Response get(String url, Map<String, String> requestHeader) throws IOException {
        Request request = new Request(url);
        // Stores the caller's map itself, so the Connection header HttpClient adds is written into
        // that map.
        request.requestHeader = requestHeader;
        return HttpClient.get(request);
    }

    public static void post(String url, String json, Callback callback) {
        HttpClient.post(new Request(url), json, callback);
    }

    public static Response post(String url, String json) throws IOException {
        return HttpClient.post(new Request(url), json);
    }

}
