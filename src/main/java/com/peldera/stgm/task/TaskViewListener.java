/*
 * Callbacks passed to TaskAgent's banner, native and interstitial methods for show and close.
 */
package com.peldera.stgm.task;

public interface TaskViewListener {

    void onShow();

    void onClose();

}
