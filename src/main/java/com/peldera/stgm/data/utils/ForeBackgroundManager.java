/*
 * Tracks whether any activity of the app is visible by counting started activities in lifecycle
 * callbacks that firstInit registers, and notifies observers when the app moves to background or
 * back to foreground. The same callbacks drive AppInstallHelper: create sets up CacheManager and
 * the install time, pause stores use time, active time and pause time, and resume records the
 * resume moment and, after a pause longer than the session limit, reports the active time through
 * DataAgent and starts a new period. A single instance, built on first access of the holder class,
 * keeps this shared state.
 */
package com.peldera.stgm.data.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.peldera.stgm.data.DataAgent;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

public class ForeBackgroundManager {

    /**
     * Activities between onStart and onStop; 0 means none is visible.
     */
    private int activityStartCount = 0;
    /**
     * 0 when no activity is started, 1 when exactly one is, 2 when more are.
     */
    private int visibleState = 0;
    /**
     * Wall-clock milliseconds of the latest resume, or of construction before any resume;
     * package-visible so AppInstallHelper measures use and active time from it.
     */
    long lastResumeTime;

    /**
     * Keeps the very first start, the launch, from being reported as a return from background.
     */
    private boolean isFirstStart = true;

    static class HelperSingleton {
        static ForeBackgroundManager instance = new ForeBackgroundManager();
    }

    /**
     * 获取实例
     */
    public static ForeBackgroundManager getInstance() {
        return HelperSingleton.instance;
    }

    private ForeBackgroundManager() {
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * 重要方法(初始化工作用的)
     */
    public void firstInit() {
        if (DLog.isDebug()) {
            DLog.d("ForeBackground [- firstInit -]");
        }
        // Call once: each call registers another set of callbacks, and every start and stop would
        // then be counted again.
        AppStart.mApp.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityStopped(Activity activity) {

                        activityStartCount--;
                        // Reaching 0 means the last visible activity has stopped, so the app is
                        // now in background.
                        if (activityStartCount == 0) {
                            visibleState = 0;
                            notifyForeToBackground();
                        }

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                        activityStartCount++;
                        // A count of 1 is a move from no visible activity to one; when one
                        // activity starts another, the new start usually comes before the old
                        // stop, so the count stays above 0 and nothing is sent.
                        if (activityStartCount == 1) {
                            visibleState = 1;
                            if (!isFirstStart) {
                                notifyBackToForeground();
                            }
                            isFirstStart = false;
                        } else {
                            visibleState = 2;
                        }

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Set before checkSession so the new period is measured from this resume.
                        lastResumeTime = System.currentTimeMillis();
                        if (DLog.isDebug()) {
                            DLog.d("ForeBackground - onActivityResumed: - resumed -"
                                    + System.currentTimeMillis());
                        }
                        // After a long pause, reports the stored active time and date, then resets
                        // them for the new session.
                        if (AppInstallHelper.checkSession()) {
                            long activeTime = AppInstallHelper.getAppActiveTime();
                            String activeDate = AppInstallHelper.getAppActiveDate();
                            DataAgent.trackActiveTimeEvent(activeTime, activeDate);
                            AppInstallHelper.clearActiveTime();
                        }
                    }

                    @Override
                    public void onActivityPaused(final Activity activity) {
                        // Queued in this order: use and active time add the seconds since
                        // lastResumeTime to their stored totals, then the pause timestamp is saved
                        // for the next checkSession.
                        AppInstallHelper.saveAppUseTime();
                        AppInstallHelper.setActiveTime();
                        AppInstallHelper.setAppPauseTime();
                        if (DLog.isDebug()) {
                            DLog.d("ForeBackground - onActivityPaused: - paused -" + System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        // Runs on every activity creation; init acts only while no cache is set,
                        // and setAppInstallTimeAt only while no install time is stored.
                        CacheManager.init(activity.getApplicationContext());
                        AppInstallHelper.setAppInstallTimeAt();
                    }
                });
    }

    public boolean isBackground() {
        // Also true before any activity has started.
        return (visibleState == 0);
    }

    public interface ToBackgroundObserver {

        public void foreToBackground();

    }

    private final ArrayList<ToBackgroundObserver> backgroundObservers = new ArrayList<ToBackgroundObserver>();

    /**
     * 注册应用进入后台的事件(一般上层不用管)
     */
    public void registerBackgroundObserver(ToBackgroundObserver observer) {
        synchronized (backgroundObservers) {
            // Duplicates are kept, so an observer added twice is notified twice until removed
            // twice.
            backgroundObservers.add(observer);
        }
    }

    public void unregisterBackgroundObserver(ToBackgroundObserver observer) {
        synchronized (backgroundObservers) {
            backgroundObservers.remove(observer);
        }
    }

    private void notifyForeToBackground() {
        if (DLog.isDebug()) {
            DLog.d("ForeBackground [foreToBackground] ");
        }
        // Observers are called in the order they were registered.
        for (ToBackgroundObserver observer : backgroundObservers) {
            observer.foreToBackground();
        }
    }

    public interface ToForegroundObserver {

        public void backToForeground();

    }

    private final ArrayList<ToForegroundObserver> foregroundObservers = new ArrayList<ToForegroundObserver>();

    /**
     * 注册应用进入前台的事件(一般上层不用管)
     */
    public void registerForegroundObserver(ToForegroundObserver observer) {
        synchronized (foregroundObservers) {
            foregroundObservers.add(observer);
        }
    }

    public void unregisterForegroundObserver(ToForegroundObserver observer) {
        synchronized (foregroundObservers) {
            foregroundObservers.remove(observer);
        }
    }

    private void notifyBackToForeground() {
        if (DLog.isDebug()) {
            DLog.d("ForeBackground [backToForeground] ");
        }
        for (ToForegroundObserver observer : foregroundObservers) {
            observer.backToForeground();
        }
    }

}
