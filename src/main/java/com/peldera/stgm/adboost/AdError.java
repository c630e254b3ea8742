/*
 * Fixed reasons why a self ad failed to load; the private constructor allows only these two, and
 * their message is what AdListener.onAdError receives.
 */
package com.peldera.stgm.adboost;

/**
 * 自有广告加载出错的原因
 */
public final class AdError {
    public static final AdError NETWORK_ERROR = new AdError("network error");
    public static final AdError NO_FILL = new AdError("no fill");

    public final String message;

    private AdError(String message) {
        this.message = message;
    }
}
