// Stand-in for the Sen SDK (an ad network, not rebuilt): rewarded video callbacks; each does nothing unless overridden.
package com.sen.sdk.listener;

import com.sen.sdk.model.SENError;

public abstract class RewardedAdListener {
    public void onRewardedAdOpened(String placementId) {
    }

    public void onRewardedAdClosed(String placementId) {
    }

    public void onRewardedAdAvailabilityChanged(String placementId, boolean available, SENError error) {
    }

    public void onRewardedAdRewarded(String placementId, String rewardId, String rewardName, String amount) {
    }

    public void onRewardedAdShowFailed(String placementId, SENError error) {
    }

    public void onRewardedAdClicked(String placementId, String target) {
    }

    public void onRewardedAdStarted(String placementId) {
    }

    public void onRewardedAdEnded(String placementId) {
    }
}
