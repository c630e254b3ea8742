/*
 * Game-side hook that receives the current activity and a coin amount.
 */
package com.peldera.stgm.plugin;

import android.app.Activity;

/**
 * 任务激活监听，由游戏实现
 */
public interface TaskActiveListener {
    void onReward(Activity activity, int coins);
}
