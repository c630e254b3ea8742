/*
 * Singleton that warms the image cache with push campaign icons so notifications can show them
 * later.
 */
package com.peldera.stgm.adboost.model;

import android.text.TextUtils;

import com.peldera.stgm.utils.ImgLoader;

/**
 * 推送：配置到来时先缓存推送活动的图标，通知里用
 */
public class Push {
    private Push() {
    }

    public static Push getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final Push instance = new Push();
    }

    /**
     * Campaigns come from DataAdapter's "push" list; only those with a non-empty iconurl are
     * cached.
     */
    public void loadPush(String push) {
        for (SelfAdData data : DataAdapter.getSelfAdData("push")) {
            if (!TextUtils.isEmpty(data.iconurl)) {
                ImgLoader.getInstance().cacheImg(data.iconurl);
            }
        }
    }
}
