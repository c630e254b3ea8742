// Stand-in for the Mintegral SDK (an ad network, not rebuilt): rewarded video callbacks; each does nothing unless overridden.
package com.mintegral.msdk.out;

public abstract class RewardVideoListener {
    public void onVideoLoadSuccess(String unitId) {
    }

    public void onLoadSuccess(String unitId) {
    }

    public void onVideoLoadFail(String message) {
    }

    public void onShowFail(String message) {
    }

    public void onAdShow() {
    }

    public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
    }

    public void onVideoAdClicked(String unitId) {
    }

    public void onVideoComplete(String unitId) {
    }

    public void onEndcardShow(String unitId) {
    }
}
