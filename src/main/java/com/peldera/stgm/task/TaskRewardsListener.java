package com.peldera.stgm.task;

import android.content.Context;

/**
 * Set through TaskAgent.setRewardsListener; onDestroy sets it back to null.
 */
public interface TaskRewardsListener {

    /**
     *
     * @param context Context
     * @param taskName: 当前奖励完成的任务名
     * @param reward：奖励积分值
     */
    void onReward(Context context, String taskName, int reward);

}
