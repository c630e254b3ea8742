/*
 * Receives the outcome of a pooled request on one of HttpClient's threads.
 */
package com.peldera.stgm.utils.http;

import java.io.IOException;

public interface Callback {
    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
