// Stand-in for the Facebook Android SDK core (a vendor service, not rebuilt): a failed Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
