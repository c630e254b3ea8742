/*
 * Singleton that opens the exit confirm dialog through its ExitAdapter and tracks whether the
 * dialog is open. show sets hasShowExit and asks the adapter to load and show; the adapter's
 * callbacks clear the flag when the player answers, and only the exit answer reaches the
 * ExitListener.
 */
package com.peldera.stgm.adboost;

import com.peldera.stgm.adboost.adapter.AdAdapter;
import com.peldera.stgm.adboost.adapter.ExitAdapter;
import com.peldera.stgm.adboost.adapter.ExitAdapterListener;
import com.peldera.stgm.adboost.listener.ExitListener;
import com.peldera.stgm.plugin.AppStart;

/**
 * 退出框（AdActivity，page "exit"），有自有插屏时带上广告；确认退出时回调 ExitListener
 */
public class ExitAd {
    /**
     * True from show until the player picks exit or no; ad errors and clicks leave it unchanged.
     */
    public boolean hasShowExit;
    private ExitListener listener;
    private final ExitAdapter adapter = new ExitAdapter();

    private ExitAd() {
        adapter.setExitAdapterListener(new ExitAdapterListener() {
            @Override
            public void onExitClicked(AdAdapter a) {
                hasShowExit = false;
                if (listener != null) {
                    listener.onExit();
                }
            }

            @Override
            public void onNoClicked(AdAdapter a) {
                hasShowExit = false;
            }

            @Override
            public void onAdError(AdAdapter a, AdError error) {
            }

            @Override
            public void onAdClicked(AdAdapter a) {
            }
        });
    }

    public static ExitAd getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final ExitAd instance = new ExitAd();
    }

    public void setAdListener(ExitListener listener) {
        this.listener = listener;
    }

    public void show() {
        hasShowExit = true;
        // Loads with the application from AppStart rather than an activity.
        adapter.loadExitAd(AppStart.mApp);
        adapter.show();
    }
}
