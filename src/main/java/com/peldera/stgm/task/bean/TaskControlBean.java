/*
 * Carries task control limits and settings as a serializable bean: count limits, a delay, per-key
 * maximums, numeric task types for interstitial, banner and native, an offer show delay and a map
 * of per-key reward values. The setters store values with no checks; the int and long fields start
 * at 0 except taskOfferShowDelay, and both maps stay null until set.
 */
package com.peldera.stgm.task.bean;

import java.io.Serializable;
import java.util.HashMap;

public class TaskControlBean implements Serializable  {

    private int taskMaxCount;
    private int taskMaxDaily;
    private long taskDelayTime;
    /**
     * Null until setTaskFollowMaxMap is called; the getter returns the map itself, so readers must
     * check for null and any edits they make change this bean.
     */
    private HashMap<String, Integer> taskFollowMaxMap;
    private int interstitialTaskType;
    private int bannerTaskType;
    private int nativeTaskType;
    /**
     * Starts at 1800 rather than 0, so a bean whose setter is never called still reports 1800 from
     * getTaskOfferShowDelay.
     */
    private long taskOfferShowDelay = 1800L;
    /**
     * Like the other map, null until set and returned without copying.
     */
    private HashMap<String, Double> offerRewardsMsgMap;

    public int getTaskMaxCount() {
        return taskMaxCount;
    }

    public void setTaskMaxCount(int taskMaxCount) {
        this.taskMaxCount = taskMaxCount;
    }

    public int getTaskMaxDaily() {
        return taskMaxDaily;
    }

    public void setTaskMaxDaily(int taskMaxDaily) {
        this.taskMaxDaily = taskMaxDaily;
    }

    public long getTaskDelayTime() {
        return taskDelayTime;
    }

    public void setTaskDelayTime(long taskDelayTime) {
        this.taskDelayTime = taskDelayTime;
    }

    public HashMap<String, Integer> getTaskFollowMaxMap() {
        return taskFollowMaxMap;
    }

    public void setTaskFollowMaxMap(HashMap<String, Integer> taskFollowMaxMap) {
        this.taskFollowMaxMap = taskFollowMaxMap;
    }

    public int getInterstitialTaskType() {
        return interstitialTaskType;
    }

    public void setInterstitialTaskType(int interstitialTaskType) {
        this.interstitialTaskType = interstitialTaskType;
    }

    public int getBannerTaskType() {
        return bannerTaskType;
    }

    public void setBannerTaskType(int bannerTaskType) {
        this.bannerTaskType = bannerTaskType;
    }

    public int getNativeTaskType() {
        return nativeTaskType;
    }

    public void setNativeTaskType(int nativeTaskType) {
        this.nativeTaskType = nativeTaskType;
    }

    public long getTaskOfferShowDelay() {
        return taskOfferShowDelay;
    }

    public void setTaskOfferShowDelay(long taskOfferShowDelay) {
        this.taskOfferShowDelay = taskOfferShowDelay;
    }

    public HashMap<String, Double> getOfferRewardsMsgMap() {
        return offerRewardsMsgMap;
    }

    public void setOfferRewardsMsgMap(HashMap<String, Double> offerRewardsMsgMap) {
        this.offerRewardsMsgMap = offerRewardsMsgMap;
    }
}
