/*
 * Interstitial adapters record the showing page on adData before display. A static helper sizes a
 * native-style interstitial layout to the screen.
 */
package com.peldera.stgm.nads.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldera.stgm.R;
import com.peldera.stgm.ads.common.AdSize;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.utils.SystemUtils;

public abstract class InterstitialAdAdapter extends AdAdapter {


    /**
     * Expects nativeAdView to contain the peldera_nativeAdMedia and peldera_rootLayout ids. Either
     * lookup may return null; the instanceof checks then skip that view.
     */
    public static void setImageWidth(ViewGroup nativeAdView) {
            View mediaView = nativeAdView.findViewById(R.id.peldera_nativeAdMedia);
            // On a pad, a 480x800 box is fitted inside 90% of the screen. Inside that box, a
            // 1024x500 box caps the image width. For a 1600x2560 screen, 1440x2304 has ratio
            // 0.625; since 0.6 < 0.625, scale is 2304/800 = 2.88, giving a 1382.4x2304 box.
            // Because 2.048 is not below 0.6, the second scale is 1382.4/1024 = 1.35, so
            // maxImageWidth is 1382.4. On phones the image width is capped at the screen width.
            if (SystemUtils.isPad()) {
                float width = AdSize.getWidthPixels() *0.9f;
                float height = AdSize.getHeightPixels()*0.9f;

                float widthHeightRadio = 480f / 800;
                float scale = widthHeightRadio < width/height ? height/800: width/480;
                width = 480*scale;
                height = 800*scale;

                float maxImageWidth;
                widthHeightRadio = 1024f/500f;
                scale = widthHeightRadio < width / height ? height/500 : width/1024;
                maxImageWidth = 1024*scale;

                // Only RelativeLayout and FrameLayout roots are resized, and only the
                // RelativeLayout root is also centred in its parent.
                View rootLayout = nativeAdView.findViewById(R.id.peldera_rootLayout);
                if (rootLayout instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams layoutParamsRootView = new RelativeLayout.LayoutParams((int) width, (int) height);
                    layoutParamsRootView.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootLayout.setLayoutParams(layoutParamsRootView);
                } else if (rootLayout instanceof FrameLayout) {
                    FrameLayout.LayoutParams layoutParamsRootView = new FrameLayout.LayoutParams((int) width, (int) height);
                    rootLayout.setLayoutParams(layoutParamsRootView);
                }

                if (mediaView instanceof ImageView) {
                    ((ImageView)mediaView).setMaxWidth((int)(maxImageWidth));
                }
            } else {
                if (mediaView instanceof ImageView) {
                    ((ImageView)mediaView).setMaxWidth(AdSize.getWidthPixels());
                }
            }
    }

    /**
     * adData must already be set by loadAd or setAdData before show is called.
     */
    public void show(String page) {
        adData.page = page;
    }
}
