// Stand-in for the Sen SDK (an ad network, not rebuilt): an error; code 509 is "no fill".
package com.sen.sdk.model;

public class SENError {
    private final int errorCode;
    private final String message;

    public SENError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + message;
    }
}
