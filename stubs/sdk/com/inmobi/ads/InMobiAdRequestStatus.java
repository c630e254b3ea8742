// Stand-in for the InMobi Ads SDK (an ad network, not rebuilt): why a request was not filled.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    /** Set by tests: every InMobi request then answers "no fill". */
    public static boolean noFill;

    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
