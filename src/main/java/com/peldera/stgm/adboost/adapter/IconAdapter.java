/*
 * Produces a tappable icon ad and handles icon clicks. loadIconAd checks the network and the
 * "icon" pool, then builds an ImageView for the next icon ad and posts it to the listener through
 * onAdLoaded, logging an impression at delivery. A tap either opens AdActivity with the ad as
 * icon_data, when ConditionUtils.iconTemplate() allows it, or runs the ad's action directly. The
 * static adIconClick does the same without an adapter instance, using a freshly drawn ad.
 */
package com.peldera.stgm.adboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.peldera.stgm.adboost.AdActivity;
import com.peldera.stgm.adboost.AdError;
import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.adboost.utils.ActionUtils;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.BaseAgent;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.ImgLoader;
import com.peldera.stgm.utils.SystemUtils;

public class IconAdapter implements AdAdapter {

    private Context context;
    private SelfAdData adData;
    private ImageView iconView;

    private AdAdapterListener listener;

    /**
     * Works without a loaded adapter: it draws the next icon ad itself, so each call may act on a
     * different ad, and it makes no listener callback or click event. Failures are only logged.
     */
    public static void adIconClick() {
        try {
            SelfAdData data = DataAdapter.getNextSelfAdData("icon");
            if (data == null) return;
            if (DLog.isDebug()) {
                DLog.d("adboost", "icon", null, "clicked");
            }
            // The template route starts AdActivity from the application context with NEW_TASK; the
            // direct route runs the action with BaseAgent.currentActivity.
            if (ConditionUtils.iconTemplate()) {
                Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                intent.putExtra("view_type", 1);
                intent.putExtra("icon_show", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("icon_data", data);
                AppStart.mApp.startActivity(intent);
            } else {
                data.res = data.icon;
                ActionUtils.gotoAction(BaseAgent.currentActivity, data, "icon");
            }
        } catch (Exception e) {
            DLog.e("IconManager adClick e", e);
        }
    }

    public static boolean hasIcon() {
        return DataAdapter.hasSelfAd("icon", null);
    }

    public void setAdAdapterListener(AdAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Errors are reported synchronously: NETWORK_ERROR without a connection, then NO_FILL when
     * hasIcon is false; the view is built only when both checks pass.
     */
    public void loadIconAd(Context context) {
        this.context = context;

        if (!SystemUtils.isNetworkAvailable()) {
            if (listener != null) {
                listener.onAdError(this, AdError.NETWORK_ERROR);
            }
            return;
        }

        if (!hasIcon()) {
            if (listener != null) {
                listener.onAdError(this, AdError.NO_FILL);
            }
            return;
        }

        loadIconView();

    }

    private void loadIconView() {
        try {
            iconView = new ImageView(context);

            // A second pool read after hasIcon; if it returns null, NO_FILL is reported here as
            // well.
            adData = DataAdapter.getNextSelfAdData("icon");
            if (adData == null) {
                if (listener != null) {
                    listener.onAdError(this, AdError.NO_FILL);
                }
                return;
            }
            if (iconView != null) {
                adData.res = adData.icon;
                if (DLog.isDebug()) {
                    DLog.d("adboost", "icon", null, "show " + adData.pkgname);
                }
                ImgLoader.getInstance().loadImg(adData.iconurl, iconView);
            }

            // MATCH_PARENT lets the icon fill whatever container the listener adds it to.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            iconView.setLayoutParams(params);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick();
                }
            });
            // Delivery and the impression event both happen in the posted runnable, so no
            // impression is logged when no listener is set.
            if (listener != null) {
                BaseAgent.HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Detached first because Android rejects adding a view that still has a
                        // parent.
                        ViewParent parent = iconView.getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(iconView);
                        }

                        if (adData != null) {
                            // A listener exception is caught and logged, which also skips the show
                            // event that follows it.
                            try {
                                DLog.d("adboost", "icon", null, "show==>" + adData.pkgname);
                                listener.onAdLoaded(IconAdapter.this, iconView);
                                if (SelfConstant.hasDataAgent) {
                                    EventUtils.event("icon", null, "show", adData);
                                }
                            } catch (Exception e) {
                                DLog.e(e);
                            }
                        }

                    }
                });
            }
        } catch (Exception e) {
            // An exception before the post ends the load with no listener callback.
            DLog.e("cache Icon error", e);
        }
    }

    /**
     * Unlike adIconClick, acts on the ad loaded by this adapter, then notifies the listener, logs
     * a click event and writes a debug line; exceptions are caught and logged.
     */
    private void handleClick() {
        try {
            if (adData != null) {
                adData.res = adData.icon;
                if (ConditionUtils.iconTemplate()) {
                    if (adData != null) {
                        Intent intent = new Intent(AppStart.mApp, AdActivity.class);
                        intent.putExtra("view_type", 1);
                        intent.putExtra("icon_show", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("icon_data", adData);
                        AppStart.mApp.startActivity(intent);
                    }

                } else {
                    ActionUtils.gotoAction(BaseAgent.currentActivity, adData, "icon");
                }
                if (listener != null) {
                    listener.onAdClicked(this);
                }
                if (SelfConstant.hasDataAgent) {
                    EventUtils.event("icon", null, "click", adData);
                }
                DLog.d("adboost", "icon", null, "click==>" + adData.pkgname);
            }
        } catch (Exception e) {
            DLog.e("IconManager adClick e", e);
        }
    }

    /**
     * This adapter registers no receiver, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }
}
