/*
 * Builds an ad view in one of two shapes: a medium rectangle filled from the "native" pool with a
 * random large image, or a banner filled from the "banner" pool with an icon. The caller sets the
 * size and listener, then calls loadBannerAd. The view is handed over through onAdLoaded(adapter,
 * view) on BaseAgent.HANDLER, and onAdError(NO_FILL) is called directly when the pool has nothing
 * usable. Clicks on the view or its action button go through handleClick, which runs the ad's
 * action and reports a click; showAd must be called separately to log an impression.
 */
package com.peldera.stgm.adboost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldera.stgm.R;
import com.peldera.stgm.adboost.AdError;
import com.peldera.stgm.adboost.AdSize;
import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.adboost.model.AdConfig;
import com.peldera.stgm.adboost.model.ConditionStyle;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.adboost.model.SelfImageInfo;
import com.peldera.stgm.adboost.utils.ActionUtils;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.ImgLoader;

import java.util.Random;

public class BannerAdapter implements AdAdapter {

    /**
     * Set by loadBannerAd and used to inflate the banner layout and to run the click action; null
     * until the first load.
     */
    private Context context;
    /**
     * Root view built by the latest load; each load replaces it.
     */
    private View adView;

    /**
     * Ad chosen by the latest load; null when the pool returned nothing, in which case showAd and
     * handleClick do nothing.
     */
    private SelfAdData adData;
    private AdAdapterListener listener;
    /**
     * Picks the branch in loadAdView: MEDIUM_RECTANGLE builds the native layout, and any other
     * value, null included, builds the banner layout.
     */
    private AdSize adSize;


    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Must follow setAdSize and setAdAdapterListener, since loadAdView reads both; the result
     * arrives through the listener, not as a return value.
     */
    public void loadBannerAd(Context context) {
        this.context = context;
        loadAdView();
    }

    private void loadAdView() {
        if (adSize == AdSize.MEDIUM_RECTANGLE) {//n1
            // The native style's template number selects the layout; "n1", any other number and a
            // missing style all end with peldera_native_1.
            final ConditionStyle style = AdConfig.getInstance().getConditionStyleByName("native");
            int layout = R.layout.peldera_native_1;
            if (style != null) {
                String number = style.getTemplateNumber();
                switch (number) {
                    case "n1":
                        layout = R.layout.peldera_native_1;

                        break;
                }
            }
            // Inflates through the application context rather than the one passed to loadBannerAd;
            // MATCH_PARENT params are set because inflating with a null root applies none from the
            // layout.
            LayoutInflater inflater = (LayoutInflater) AppStart.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) return;
            adView = inflater.inflate(layout, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adView.setLayoutParams(params);
            // Next ad from the "native" pool; it is only usable if it has an image of type "l".
            adData = DataAdapter.getNextSelfAdData("native");

            boolean hasImg = false;
            SelfImageInfo imageInfo = null;
            if (adData != null) {
                imageInfo = adData.getRandomImageByType("l");
                hasImg = (imageInfo != null);
            }

            // An ad without such an image counts as no fill: onAdError is called at once and no
            // onAdLoaded follows.
            if (!hasImg) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }


            TextView adTitle = (TextView) adView.findViewById(R.id.peldera_adTitle);
            TextView adDesc = (TextView) adView.findViewById(R.id.peldera_adDesc);
            ImageView adMedia = (ImageView) adView.findViewById(R.id.peldera_adMedia);
            TextView adAction = (TextView) adView.findViewById(R.id.peldera_adAction);

            if (adTitle != null) {
                adTitle.setText(adData.title);
            }
            if (adDesc != null) {
                adDesc.setText(adData.sdesc);
            }

            if (adMedia != null && adData != null) {
                // res takes the chosen image's URL, and the image is fetched by resolving that URL
                // against Constant.currentDomain.
                adData.res = imageInfo.imgurl;
                ImgLoader.getInstance().loadImg(Constant.getUrlResource(Constant.currentDomain, imageInfo.imgurl), adMedia);
            }

            if (adAction != null) {
                // nextInt(2) yields 0 or 1, so each of the two action labels appears about half
                // the time.
                int type = new Random().nextInt(2);
                if (type == 0) {
                    adAction.setText(R.string.peldera_play_now);
                } else {
                    adAction.setText(R.string.peldera_start_now);
                }

                adAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            }

            // Both the action button and the whole view route to handleClick, so a tap on either
            // is handled the same way.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });

        } else {//b1
            // The banner pool is checked before inflating, so an empty pool reports NO_FILL
            // synchronously with no view built.
            adData = DataAdapter.getNextSelfAdData("banner");
            if (adData == null) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }


            // Style "b1", any other number, or no style all use peldera_banner_1.
            final ConditionStyle style = AdConfig.getInstance().getConditionStyleByName("banner");
            int layout = R.layout.peldera_banner_1;
            if (style != null) {
                String number = style.getTemplateNumber();
                switch (number) {
                    case "b1":
                        layout = R.layout.peldera_banner_1;
                        break;
                }

            }

            adView = View.inflate(context, layout, null);
            ImageView adIcon = (ImageView) adView.findViewById(R.id.peldera_adIcon);
            TextView adTitle = (TextView) adView.findViewById(R.id.peldera_adTitle);
            TextView adDesc = (TextView) adView.findViewById(R.id.peldera_adDesc);
            TextView adAction = (TextView) adView.findViewById(R.id.peldera_adAction);
            // Binding errors are caught and logged; the partly bound view is still delivered
            // through onAdLoaded below.
            try {
                if (adIcon != null) {
                    // res takes the icon value here, while the icon image itself is loaded from
                    // iconurl.
                    adData.res = adData.icon;
                    ImgLoader.getInstance().loadImg(adData.iconurl, adIcon);
                    // The cast expects the icon's params to be LinearLayout params; any other type
                    // throws ClassCastException into the catch below, which skips the remaining
                    // bindings and click handlers.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adIcon.getLayoutParams();
                    if (layoutParams != null) {
                        // The icon is 80% of the banner height with a margin of 10% of the height
                        // on each side: for a 50 px height, offset is 10.0, the icon is 40 x 40
                        // and the margin is 5.
                        int iconSize = adSize.getHeightInPixels(context);
                        double offset = iconSize * 0.2;
                        layoutParams.width = layoutParams.height = iconSize - (int) offset;
                        int margin = (int) offset / 2;
                        layoutParams.setMargins(margin, margin, margin, margin);
                    }
                }
                if (adTitle != null) {
                    adTitle.setText(adData.title);
                }
                if (adDesc != null) {
                    adDesc.setText(adData.sdesc);
                }

                if (adAction != null) {
                    int type = new Random().nextInt(2);
                    if (type == 0) {
                        adAction.setText(R.string.peldera_play_now);
                    } else {
                        adAction.setText(R.string.peldera_start_now);
                    }

                    adAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleClick();
                        }
                    });
                }

                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleClick();
                    }
                });
            } catch (Exception e) {
                DLog.e("loadad e ", e);
            }
        }

        // Delivery is posted to BaseAgent.HANDLER, so onAdLoaded runs after loadBannerAd returns;
        // without a listener the built view is kept but never handed out.
        if (listener != null) {
            BaseAgent.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // A view still attached from an earlier delivery is detached first, since
                    // Android rejects adding a view that already has a parent.
                    ViewParent parent = adView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(adView);
                    }
                    listener.onAdLoaded(BannerAdapter.this, adView);
                }
            });
        }

    }

    /**
     * Called by the host once the view is on screen; logs an impression event with res reset to
     * the icon, whichever branch built the view. Does nothing before a successful load.
     */
    public void showAd() {
        if (adData != null) {
            try {
                DLog.d("adboost", "banner", null, "show==>" + adData.pkgname);
                adData.res = adData.icon;
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("banner", null, "show", adData);
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
    }

    /**
     * Runs the ad's action with the load context, then tells the listener and, when the data agent
     * is present, logs a click event.
     */
    private void handleClick() {
        if (adData != null) {
            DLog.d("adboost", "banner", null, "click==>" + adData.pkgname);
            ActionUtils.gotoAction(context, adData, "banner");
            if (listener != null) {
                listener.onAdClicked(this);
            }
            if (SelfConstant.hasDataAgent) {
                EventUtils.event("banner", null, "click", adData);
            }
        }

    }

    /**
     * This adapter registers no receiver, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }
}
