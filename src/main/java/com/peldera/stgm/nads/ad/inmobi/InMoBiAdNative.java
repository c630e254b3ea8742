/*
 * Adapts one InMobi native placement to the NativeAdAdapter contract and draws it into the host's
 * adLayout. loadAd creates a new InMobiNative into the loadingNative slot. bindView moves that ad
 * into readyNative and, if both the SDK and the ready flag agree, builds the view. The view is
 * built in order: inflate the layout, fill in the ad content, wire click listeners, then attach.
 * Clicks on the bound views go through onClick, which reports the click to the SDK and opens the
 * landing page.
 */
package com.peldera.stgm.nads.ad.inmobi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.peldera.stgm.R;
import com.peldera.stgm.ads.common.AdClick;
import com.peldera.stgm.ads.common.AdSize;
import com.peldera.stgm.nads.ad.NativeAdAdapter;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.ImgLoader;

public class InMoBiAdNative extends NativeAdAdapter implements View.OnClickListener {
    private final String logTag = "InMoBiAdNative";

    private LinearLayout rootLayout;
    private RelativeLayout clickView;
    private TextView titleView;
    private TextView descView;
    private TextView ctaView;
    private ImageView iconView;
    private ImageView mediaView;
    /**
     * readyNative holds the ad being shown; loadingNative holds the one being fetched. bindView
     * moves the second into the first.
     */
    private InMobiNative readyNative = null;
    private InMobiNative loadingNative = null;
    private ViewGroup nativeContainer;
    /**
     * Kept as a field, so a later loadAd that cannot split out a new id still sees the old string.
     */
    private String placementId;
    /**
     * Set and cleared only inside onClick; it never stays true after a click that is not on
     * rootLayout.
     */
    private boolean clickPending;

    @Override
    public void loadAd() {
        // Any unshown pending ad is dropped before a new one is requested.
        if (loadingNative != null) {
            loadingNative = null;
        }
        try {
            if (BaseAgent.currentActivity != null) {
                long placementIdL = 0;
                String[] parts = adData.adId.split("_");
                // The placement id is the text after the first underscore: "x_1234" gives 1234L.
                // Any exception in this block is reported through onAdError.
                if (parts.length >= 1) {
                    placementId = parts[1];
                }
                placementIdL = Long.parseLong(placementId);
                loadingNative = new InMobiNative(BaseAgent.currentActivity, placementIdL, createListener());
            }
            // loadingNative stays null when there is no current activity, because it was reset
            // above, so nothing loads. onAdStartLoad is sent before load() so the start event
            // always comes before any result.
            if (loadingNative != null) {
                loadingNative.setDownloaderEnabled(true);
                adsListener.onAdStartLoad(adData);
                loadingNative.load();
                loading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdNative start load error", e);
        }

    }

    @Override
    public void bindView(String page) {
        adData.page = page;
        if (readyNative != null) {
            readyNative = null;
        }
        readyNative = loadingNative;
        loadingNative = null;

        if (readyNative != null && readyNative.isReady()) {
            if (ready) {
                ready = false;
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative show native");
                }
                showNative();
            }
        } else {
            if (DLog.isDebug()) {
                DLog.d("InMoBiAdNative inMobiNative=null");
            }
        }
    }

    @Override
    public boolean isReady() {
        if (ready) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "inmobi";
    }


    /**
     * The order matters: initView creates the views that assignView fills and bindClickListeners
     * wires, and addNativeView attaches the finished container. Any exception along the way is
     * reported through onAdError.
     */
    private void showNative() {
        try {
            initView();
            assignView();
            bindClickListeners();
            addNativeView();
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdNative show error", e);
        }
    }

    /**
     * Inflates with a null parent, then sets RelativeLayout params from designWidth and
     * designHeight, so the card is centred in a RelativeLayout parent. If there is no inflater,
     * the view fields keep whatever an earlier call left there.
     */
    private void initView() {
        Context context = AppStart.mApp;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        DLog.d("InMoBiAdNative__initView...");
        nativeContainer = (ViewGroup) inflater.inflate(R.layout.peldera_native_2, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(designWidth, designHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nativeContainer.setLayoutParams(layoutParams);
        rootLayout = (LinearLayout) nativeContainer.findViewById(R.id.peldera_rootLayout);
        iconView = (ImageView) nativeContainer.findViewById(R.id.peldera_nativeAdIcon);
        titleView = (TextView) nativeContainer.findViewById(R.id.peldera_nativeAdTitle);
        descView = (TextView) nativeContainer.findViewById(R.id.peldera_nativeAdDesc);
        mediaView = (ImageView) nativeContainer.findViewById(R.id.peldera_nativeAdMedia);
        clickView = (RelativeLayout) nativeContainer.findViewById(R.id.peldera_view);
        ctaView = (TextView) nativeContainer.findViewById(R.id.peldera_nativeAdCallToAction);

    }

    private void assignView() {
        if (readyNative != null && readyNative.isReady()) {
            DLog.d("InMoBiAdNative__assignView get to view add Content...");
            String title = readyNative.getAdTitle();
            String description = readyNative.getAdDescription();
            String cta = readyNative.getAdCtaText();
            String iUrl = readyNative.getAdIconUrl();
            // The SDK's primary view is asked for at 320 dp in pixels, for example 640 at density
            // 2.0, and is placed inside clickView.
            int w = (int) (320 * AdSize.density);
            View content = readyNative.getPrimaryViewOfWidth(BaseAgent.currentActivity, clickView, nativeContainer, w);
            clickView.setVisibility(View.VISIBLE);
            clickView.addView(content);
            titleView.setText(title);
            descView.setText(description);
            ctaView.setText(cta);
            // The icon URL is loaded into both the icon and the media image.
            ImgLoader.getInstance().loadImg(iUrl, iconView);
            ImgLoader.getInstance().loadImg(iUrl, mediaView);
        }
    }

    private void addNativeView() {
        // Whatever adLayout held before is removed, so only this card is shown. If adLayout is
        // null, the card is built but never attached.
        if (adLayout != null) {
            adLayout.removeAllViews();

            adLayout.addView(nativeContainer);
            DLog.d("InMoBiAdNative__addView...");
        }
    }

    /**
     * The click mode comes from AdClick.clickCtrl and is 4 when there is no AdClick instance. Any
     * non-zero mode also wires rootLayout, whose clicks onClick ignores. Mode 0 leaves rootLayout
     * unwired and becomes mode 5, which wires all six inner views. Modes 1 to 4 wire fixed
     * subsets, and any other value wires only rootLayout.
     */
    private void bindClickListeners() {
        DLog.d("InMoBiAdNative__addViewListener  to  view add Listener...");
        int c = 4;
        AdClick adClick = AdClick.getInstance();
        if (adClick != null) {
            c = adClick.clickCtrl(getName(), "native");
        }
        if (c != 0) {
            rootLayout.setOnClickListener(this);
        } else {
            c = 5;
        }

        switch (c) {
            case 1:
                ctaView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                break;
            case 2:
                clickView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;

            case 5:
                clickView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                titleView.setOnClickListener(this);
                descView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;

            case 4:
                clickView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                mediaView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            case 3:
                mediaView.setOnClickListener(this);
                iconView.setOnClickListener(this);
                ctaView.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A click on rootLayout only clears the pending flag; it reports nothing and opens
        // nothing.
        if (v == rootLayout) {
            if (clickPending) {
                clickPending = false;
            }
            return;
        }

        boolean isget = false;
        View[] views = new View[1];
        views[0] = clickView;
        final int count = views.length;

        // Only clickView is checked. A hit sets clickPending, which the next step clears while
        // reporting the click.
        for (int index = 0; index < count; ++index) {
            View bindView = views[index];
            if (v != null && v == bindView) {
                isget = true;
                break;
            }
        }
        if (isget && !clickPending) {
            clickPending = true;
        }
        // Both branches do the same visible thing: every click on a wired view other than
        // rootLayout reports to readyNative and opens the landing page, provided an ad has been
        // bound.
        if (clickPending) {
            clickPending = false;
            if (readyNative != null) {
                readyNative.reportAdClickAndOpenLandingPage();
            }
        } else if (readyNative != null) {
            readyNative.reportAdClickAndOpenLandingPage();
        }
    }

    /**
     * A fresh listener is built for each InMobiNative; its callbacks act on the adapter's shared
     * ready and loading flags and adData.
     */
    private NativeAdEventListener createListener() {
        NativeAdEventListener eventListener = new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdLoadSucceeded");
                }
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                ready = false;
                loading = false;
                String error = InMoBiAdSdk.getErrorMsg(inMobiAdRequestStatus);
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdLoadFailed,error:" + error);
                }
                adsListener.onAdNoFound(adData);

            }

            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdFullScreenDismissed");
                }


                // The full-screen and leave-application callbacks only clear flags and tell
                // adsListener nothing.
                ready = false;
                loading = false;
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdFullScreenWillDisplay");
                }

            }

            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdFullScreenDisplayed");
                }

                ready = false;
                loading = false;
            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onUserWillLeaveApplication");
                }

                ready = false;
                loading = false;
            }

            @Override
            public void onAdImpressed(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdImpressed");
                }

                ready = false;
                loading = false;
                // The shown event is sent on the SDK's impression callback, not when the view is
                // attached in addNativeView.
                adsListener.onAdShow(adData);
            }

            @Override
            public void onAdClicked(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdClicked");
                }

                // Reports the click to adsListener; the landing page itself is opened by onClick
                // through readyNative.
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdStatusChanged(InMobiNative inMobiNative) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onAdStatusChanged");
                }

            }

            @Override
            public void onRequestPayloadCreated(byte[] bytes) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onRequestPayloadCreated");
                }

            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (DLog.isDebug()) {
                    DLog.d("InMoBiAdNative onRequestPayloadCreationFailed");
                }

            }
        };

        return eventListener;
    }
}
