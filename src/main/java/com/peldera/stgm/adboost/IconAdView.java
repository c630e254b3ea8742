/*
 * Routes a tap on a game-drawn icon: an icon view shown by IconManager gets performClick, and
 * otherwise IconAdapter.adIconClick runs.
 */
package com.peldera.stgm.adboost;

import com.peldera.stgm.adboost.adapter.IconAdapter;

/**
 * 游戏自己画图标时的点击：点的是屏幕上的图标时按它的活动处理，否则取下一个图标活动
 */
public class IconAdView {
    public static void adClick() {
        if (IconManager.getInstance().iconView != null) {
            IconManager.getInstance().iconView.performClick();
        } else {
            IconAdapter.adIconClick();
        }
    }
}
