/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.peldera.stgm.plugin;

public interface InfoUpdateCallback {
    void onCall();
}
