// Stand-in for the InMobi Ads SDK (an ad network, not rebuilt): a native ad. load() fills it (unless
// InMobiAdRequestStatus.noFill) with a title, a text and a call to action; its primary view reports the impression,
// reportAdClickAndOpenLandingPage() the click. Callbacks come on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final long placementId;
    private final NativeAdEventListener listener;
    private boolean ready;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setDownloaderEnabled(boolean enabled) {
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (InMobiAdRequestStatus.noFill) {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("NO_FILL"));
                } else {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdTitle() {
        return "InMobi ad " + placementId;
    }

    public String getAdDescription() {
        return "An ad of placement " + placementId;
    }

    public String getAdCtaText() {
        return "Open";
    }

    /** No art: the stand-in has no icon. */
    public String getAdIconUrl() {
        return null;
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        View view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, width / 2));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpressed(InMobiNative.this);
            }
        });
        return view;
    }

    public void reportAdClickAndOpenLandingPage() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClicked(InMobiNative.this);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
