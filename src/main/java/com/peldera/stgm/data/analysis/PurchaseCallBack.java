/*
 * Receives the outcome of a purchase verification as a type code and string.
 */
package com.peldera.stgm.data.analysis;

public interface PurchaseCallBack {
    void onVerificationFinished(int type,String data);
}
