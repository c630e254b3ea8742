// Stand-in for the Facebook Android SDK core (a vendor service, not rebuilt): the result callback.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
