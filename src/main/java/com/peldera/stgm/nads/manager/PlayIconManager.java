/*
 * Lays a full-size FrameLayout over the current activity's content for playicon ads and keeps a
 * reference to it. attach adds a new layer only when the stored one belongs to another activity or
 * is missing. detach drops the reference without removing the view.
 */
package com.peldera.stgm.nads.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * playicon 广告显示在游戏界面上铺的一层 FrameLayout 里
 */
public class PlayIconManager {
    public FrameLayout mFrameLayout;

    private PlayIconManager() {
    }

    public static PlayIconManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PlayIconManager instance = new PlayIconManager();
    }

    /**
     * 给游戏界面铺上这一层（每个界面一次）
     */
    public void attach(Activity activity) {
        // Comparing the layer's context with the activity stops repeated onResume calls from
        // stacking layers on one screen.
        if (mFrameLayout != null && mFrameLayout.getContext() == activity) {
            return;
        }
        mFrameLayout = new FrameLayout(activity);
        activity.addContentView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 游戏界面销毁时放开它上面那一层（下一个界面 onResume 时再铺）
     */
    public void detach(Activity activity) {
        if (mFrameLayout != null && mFrameLayout.getContext() == activity) {
            mFrameLayout = null;
        }
    }
}
