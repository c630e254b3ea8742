/*
 * Decides when task offers may start appearing, and prepares task images before display, through
 * one shared instance. outDelayTime is the gate. Its first call starts a timer, and later calls
 * pass only once the configured startup delay in seconds and the offer-show delay against app use
 * time are both met. After that the result stays true. interPhotoExist and nativePhotoExist check
 * a task's photo style, fall back to the default style when no image URL is set, and queue
 * downloads of images not yet stored. matchLocationType filters tasks by their allowed placement
 * list.
 */
package com.peldera.stgm.task.manager;

import android.content.Context;
import android.text.TextUtils;

import com.peldera.stgm.data.DataAgent;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.presenter.TaskPresenterImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;

public class TaskHasManager {

    private static final TaskHasManager instance = new TaskHasManager();
    /**
     * 开始计算延迟的时间
     */
    private long startAppTime = 0;
    /**
     * 是否已经过了延迟时间
     */
    private boolean outDelay = false;

    private TaskHasManager() {
    }

    public static TaskHasManager getInstance() {
        return instance;
    }

    public long getStartAppTime() {
        return startAppTime;
    }

    public void setStartAppTime(final long startAppTime) {
        this.startAppTime = startAppTime;
    }

    private boolean isOutDelay() {
        return outDelay;
    }

    /**
     * 设置此延迟
     */
    public void setOutDelay(boolean outDelay) {
        this.outDelay = outDelay;
    }

    public boolean outDelayTime() {
        // 已经过了延迟时间，直接通过
        if (isOutDelay()) return true;
        long now = System.currentTimeMillis();
        // The first call only starts the timer and always returns false, so offers cannot show on
        // it.
        if (getStartAppTime() <= 0) {
            // 首次调用，记录开始时间
            setStartAppTime(now);
            return false;
        }
        TaskControlBean taskControlBean = TaskDataImpl.getInstance().queryTaskControlMsg();
        // Without control data there is no delay to enforce, so the gate passes, but outDelay is
        // not latched and the control data is read again on the next call.
        if (taskControlBean == null)
            return true;
        long delayTime = taskControlBean.getTaskDelayTime();
        // Elapsed whole seconds; e.g. a start 75,500 ms ago gives 75, which fails a delayTime of
        // 90 and passes one of 60.
        long intervalTime = (now - getStartAppTime()) / 1000;
        if (DLog.isDebug()) DLog.d("delayTime:" + delayTime + " intervalTime:" + intervalTime);
        // A negative interval means the clock went back past the start time, so the timer restarts
        // from now.
        if (intervalTime < 0) {
            setStartAppTime(now);
            return false;
        }
        if (intervalTime < delayTime) return false;
        // Only this second check latches outDelay, so a failed app-use check leaves the gate
        // re-evaluated on every call.
        boolean pass = isOfferShowDelayPassed(taskControlBean);
        if (pass) {
            setOutDelay(true);
        }
        return pass;
    }

    /**
     * 应用使用时间是否达到offer展示的延迟
     */
    private boolean isOfferShowDelayPassed(TaskControlBean taskControlBean) {
        long offerShowDelayTime = taskControlBean.getTaskOfferShowDelay();
        long appTime = DataAgent.getAppUseTime();
        if (DLog.isDebug()) {
            DLog.d("task offerShowDelayTime:" + offerShowDelayTime + " appTime:" + appTime);
        }
        // Passes when app use time has reached the offer delay; with a delay of 0, any
        // non-negative use time passes.
        return appTime - offerShowDelayTime >= 0;
    }

    public void interPhotoExist(Context context, TaskBean task) {
        if (task == null) return;
        final TaskContentBean taskContent = task.getTaskContent();
        if (taskContent == null) return;
        // Only tasks using the photo interstitial style are touched; the current orientation picks
        // which of the two images is needed.
        if (!"photo".equals(taskContent.getSdkInterStyle())) return;
        String imgUrl;
        if (TaskTools.isPortrait(context)) {
            imgUrl = taskContent.getSdkIntersPortraitImg();
        } else {
            imgUrl = taskContent.getSdkIntersLandscapeImg();
        }
        // An empty URL downgrades the task to the default style in place, so later display of this
        // same bean uses that style.
        if (TextUtils.isEmpty(imgUrl)) {
            taskContent.setSdkInterStyle("default");
        }
        // Images already in the loader's store are not fetched again.
        if (!TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl)) {
            TaskDownloadImpl.getInstance().downloadImg(imgUrl);
        }
    }

    public void nativePhotoExist(TaskBean task) {
        if (task == null) return;
        final TaskContentBean taskContent = task.getTaskContent();
        if (taskContent == null) return;
        // Same rule as interPhotoExist, but a single promote image serves both orientations.
        if ("photo".equals(taskContent.getSdkNativeStyle())) {
            final String imgUrl = taskContent.getSdkNativePromoteImg();
            if (TextUtils.isEmpty(imgUrl)) {
                taskContent.setSdkNativeStyle("default");
            }
            if (!TaskDownloadImpl.getInstance().getImgLoader().exists(imgUrl)) {
                TaskDownloadImpl.getInstance().downloadImg(imgUrl);
            }
        }
    }

    /**
     * 初始化用户画像
     */
    public void initTaskPersona() {
        if (TaskTools.isMainThread()) {
            // 在主线程调用时放到后台执行
            TaskPresenterImpl.submitTask(new Runnable() {
                @Override
                public void run() {
                    TaskPersonaManager.getInstance().initPersonaBean();
                }
            });
        } else {
            TaskPersonaManager.getInstance().initPersonaBean();
        }
    }

    public boolean matchLocationType(TaskBean taskBean, String locationType, boolean isJumpPage) {
        ArrayList<String> locationTypes = taskBean.getLocationTypeList();
        // No list means no restriction. Otherwise "none" blocks everywhere, a lone "list" entry is
        // allowed only on jump pages, jump pages accept anything else, and other places need their
        // own type or "all". E.g. ["sdk_inter","all"] with "sdk_banner" and isJumpPage false
        // passes via "all".
        if (locationTypes == null || locationTypes.size() <= 0) return true;
        if (locationTypes.contains("none")) return false;
        if (!isJumpPage) {
            if (locationTypes.size() == 1 && locationTypes.contains("list")) {
                return false;
            }
        }
        if (isJumpPage) return true;
        return locationTypes.contains(locationType) || locationTypes.contains("all");
    }
}
