/*
 * Singleton that places at most one self-ad icon over the game's content. showIcon removes the
 * current icon and makes a fresh IconAdapter; when that adapter reports a loaded view, the view is
 * added to the activity with a fixed size and top-left margins. hideIcon removes the icon and
 * drops the adapter. onCreate warms the image cache for icon campaigns, and onDestroy hides the
 * icon only when it belongs to the destroyed activity or no icon is shown.
 */
package com.peldera.stgm.adboost;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldera.stgm.adboost.adapter.AdAdapter;
import com.peldera.stgm.adboost.adapter.AdAdapterListener;
import com.peldera.stgm.adboost.adapter.IconAdapter;
import com.peldera.stgm.adboost.listener.IconClickListener;
import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.utils.ImgLoader;

/**
 * 游戏画面上的自有广告图标：x、y 为宽高，left、top 为左、上边距（像素）
 */
public class IconManager {
    /**
     * Package-visible so IconAdView can click it; null while no icon is on screen.
     */
    View iconView;
    /**
     * Adapter of the latest showIcon call; callbacks from older adapters are ignored by comparing
     * against it.
     */
    private IconAdapter adapter;

    private IconManager() {
    }

    public static IconManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final IconManager instance = new IconManager();
    }

    /**
     * 先缓存图标活动的图片
     */
    public void onCreate(Activity act) {
        for (SelfAdData data : DataAdapter.getSelfAdData("icon")) {
            if (!TextUtils.isEmpty(data.iconurl)) {
                ImgLoader.getInstance().cacheImg(data.iconurl);
            }
        }
    }

    public void onDestroy(Activity act) {
        // An icon added to another activity stays; when there is no icon, hideIcon still clears
        // the adapter, so a pending load is never placed.
        if (iconView == null || iconView.getContext() == act) {
            hideIcon();
        }
    }

    public boolean hasIcon() {
        return IconAdapter.hasIcon();
    }

    public void showIcon(final Activity act, final int x, final int y, final int left, final int top, final IconClickListener listener) {
        hideIcon();
        adapter = new IconAdapter();
        adapter.setAdAdapterListener(new AdAdapterListener() {
            @Override
            public void onAdLoaded(AdAdapter a, View view) {
                // After hideIcon or a newer showIcon, a late load result no longer matches and is
                // not added.
                if (a != adapter) {
                    return;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x, y, Gravity.LEFT | Gravity.TOP);
                params.setMargins(left, top, 0, 0);
                // addContentView puts the icon above the activity's content at the given top-left
                // offset.
                act.addContentView(view, params);
                iconView = view;
            }

            @Override
            public void onAdError(AdAdapter a, AdError error) {
            }

            @Override
            public void onAdClicked(AdAdapter a) {
                if (listener != null) {
                    listener.onIconClick();
                }
            }
        });
        adapter.loadIconAd(act);
    }

    public void hideIcon() {
        if (iconView != null && iconView.getParent() != null) {
            ((ViewGroup) iconView.getParent()).removeView(iconView);
        }
        iconView = null;
        adapter = null;
    }
}
