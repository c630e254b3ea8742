// Stand-in for the Sen SDK (an ad network, not rebuilt): rewarded videos and play icons. prepare*() fills a placement
// (unless SEN.noFill: error 509); showRewardedAd() plays the video as a user who taps it, watches it to the end and
// closes it; showPlayIconAd() puts a tappable icon into the given layout until hidePlayIconAd(). Callbacks come on
// the main thread.
package com.sen.sdk.sen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sen.sdk.listener.PlayIconAdListener;
import com.sen.sdk.listener.RewardedAdListener;
import com.sen.sdk.model.SENError;

import java.util.HashSet;
import java.util.Set;

public class SEN {
    /** Set by tests: every placement then answers "no fill". */
    public static boolean noFill;

    private static RewardedAdListener rewardedListener;
    private static PlayIconAdListener playIconListener;
    private static final Set<String> rewardedAds = new HashSet<>();
    private static final Set<String> playIcons = new HashSet<>();

    public static void setRewardedAdListener(RewardedAdListener listener) {
        rewardedListener = listener;
    }

    public static void prepareRewardedAd(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    rewardedListener.onRewardedAdAvailabilityChanged(placementId, false, new SENError(509, "no fill"));
                } else {
                    rewardedAds.add(placementId);
                    rewardedListener.onRewardedAdAvailabilityChanged(placementId, true, null);
                }
            }
        });
    }

    public static boolean isRewardedAdAvailable(String placementId) {
        return rewardedAds.contains(placementId);
    }

    public static void showRewardedAd(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!rewardedAds.remove(placementId)) {
                    rewardedListener.onRewardedAdShowFailed(placementId, new SENError(510, "not available"));
                    return;
                }
                rewardedListener.onRewardedAdOpened(placementId);
                rewardedListener.onRewardedAdStarted(placementId);
                rewardedListener.onRewardedAdClicked(placementId, "store");
                rewardedListener.onRewardedAdEnded(placementId);
                rewardedListener.onRewardedAdRewarded(placementId, "reward", "reward", "1");
                rewardedListener.onRewardedAdClosed(placementId);
            }
        });
    }

    public static void setPlayIconOfferListener(PlayIconAdListener listener) {
        playIconListener = listener;
    }

    public static void preparePlayIconAd(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    playIconListener.onPlayIconAdAvailabilityChanged(placementId, false, new SENError(509, "no fill"));
                } else {
                    playIcons.add(placementId);
                    playIconListener.onPlayIconAdAvailabilityChanged(placementId, true, null);
                }
            }
        });
    }

    public static boolean isPlayIconAdAvailable(String placementId) {
        return playIcons.contains(placementId);
    }

    public static void showPlayIconAd(Activity activity, final String placementId, FrameLayout layout, int x, int y,
                                      int width, int height, int xOffset, int yOffset, int center) {
        if (!playIcons.remove(placementId)) {
            playIconListener.onPlayIconAdDisplayFailed(placementId, new SENError(510, "not available"));
            return;
        }
        ImageView icon = new ImageView(activity);
        icon.setTag(placementId);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playIconListener.onPlayIconAdClicked(placementId, "store");
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x + xOffset;
        params.topMargin = y + yOffset;
        layout.addView(icon, params);
        post(new Runnable() {
            @Override
            public void run() {
                playIconListener.onPlayIconAdDisplayed(placementId);
            }
        });
    }

    public static void hidePlayIconAd(final String placementId, Activity activity, FrameLayout layout) {
        View icon = layout.findViewWithTag(placementId);
        if (icon != null) {
            layout.removeView(icon);
            post(new Runnable() {
                @Override
                public void run() {
                    playIconListener.onPlayIconAdHided(placementId);
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
