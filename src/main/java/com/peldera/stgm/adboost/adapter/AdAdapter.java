/*
 * Common type for the ad adapters, letting callers release each adapter through onDestroy.
 */
package com.peldera.stgm.adboost.adapter;

public interface AdAdapter {
    public void onDestroy();
}
