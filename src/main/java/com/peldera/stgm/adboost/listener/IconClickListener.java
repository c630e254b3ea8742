/*
 * Given to IconManager.showIcon and called when the shown icon's adapter reports a click.
 */
package com.peldera.stgm.adboost.listener;

/**
 * 玩家点了自有广告图标
 */
public interface IconClickListener {
    void onIconClick();
}
