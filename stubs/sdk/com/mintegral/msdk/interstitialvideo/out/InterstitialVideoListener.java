// Stand-in for the Mintegral SDK (an ad network, not rebuilt): interstitial video callbacks; each does nothing unless overridden.
package com.mintegral.msdk.interstitialvideo.out;

public abstract class InterstitialVideoListener {
    public void onLoadSuccess(String unitId) {
    }

    public void onVideoLoadSuccess(String unitId) {
    }

    public void onVideoLoadFail(String message) {
    }

    public void onAdShow() {
    }

    public void onAdClose(boolean isCompleteView) {
    }

    public void onShowFail(String message) {
    }

    public void onVideoAdClicked(String unitId) {
    }

    public void onVideoComplete(String unitId) {
    }

    public void onEndcardShow(String unitId) {
    }
}
