/*
 * Singleton that shows the more-games page: show loads through its MoreAdapter with the
 * application context and then asks it to show, and hasMore asks the adapter whether there is
 * anything to list.
 */
package com.peldera.stgm.adboost;

import com.peldera.stgm.adboost.adapter.MoreAdapter;
import com.peldera.stgm.plugin.AppStart;

/**
 * 更多游戏：AdActivity 用下载的模板列出 more 活动
 */
public class MoreAd {
    private final MoreAdapter adapter = new MoreAdapter();

    private MoreAd() {
    }

    public static MoreAd getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final MoreAd instance = new MoreAd();
    }

    public boolean hasMore() {
        return MoreAdapter.hasMore();
    }

    public void show() {
        adapter.loadMoreAd(AppStart.mApp);
        adapter.show();
    }
}
