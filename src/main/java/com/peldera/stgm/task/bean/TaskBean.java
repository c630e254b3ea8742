/*
 * Holds one task's settings and runtime data as a plain Serializable bean. This covers identity
 * and weight, the content and tactics objects and the lifecycle state. It also covers the entry
 * points that may trigger or show the task, revive limits, save and start or close times, referrer
 * data, a statistics switch and a display probability. The actuators read its content through
 * getTaskContent and hand it to TaskDataImpl for saving. Setters store values exactly as given
 * with no range checks, and getters return the stored references, so callers share the same list
 * and bean objects.
 */
package com.peldera.stgm.task.bean;

import com.peldera.stgm.task.util.TaskState;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskBean implements Serializable {

    private int weight = 50;
    private String id;
    private String name;
    private TaskContentBean taskContent;
    private TaskTacticsBean taskTactics;
    /**
     * A new task starts as INACTIVITY; no method here moves it to another state.
     */
    private TaskState taskState = TaskState.INACTIVITY;
    private ArrayList<String> locationTypeList;//表示当前任务可以从哪个入口触发
    /**
     * expireTime and marketingTime are kept as raw strings; this class never parses or compares
     * them.
     */
    private String expireTime;
    private boolean isHolidaySale;
    private boolean isTopTask = false;
    private boolean isPerfectTask = false;// 是否为完美任务
    private String marketingTime;

    /**
     * The three revive fields are only stored: no method here compares alreadyRelivedCount with
     * reliveTimes or applies the interval, whose default of 3600 seconds is one hour.
     */
    private int reliveTimes = 0;// 拯救次数
    private int reliveInterval = 3600; // 拯救间隔(秒)
    private int alreadyRelivedCount = 0; //当前已经拯救次数

    private int version = 0;
    /**
     * taskSaveTime, startTaskTime and closeTaskTime are longs set by callers; they start at 0, and
     * this class fixes no unit for them.
     */
    private long taskSaveTime; //任务被存入数据库中的时间
    /**
     * Defaults to true, so the task is counted unless a caller turns the switch off.
     */
    private boolean statisticRunning = true; //当前任务是否被统计的开关


    private String enterType;

    private long startTaskTime;

    private long closeTaskTime;

    private String showLocationType; //当前任务在什么入口展示

    private boolean isButtonStart; //任务是否从跳板页面启动

    /**
     * The flag and the referrer string are separate fields; setting one neither requires nor
     * clears the other.
     */
    private boolean isSetReferrer; //通过setReferrer开始的拉新任务添加参数

    private String referrer; //存储referrer动态参数

    private boolean bannerPopWindow;

    private String interstitialPage;

    private String openBrowserPkg;

    private String adPubId;//当前任务对接的广告平台id

    //跳板页面点击任务展示的概率
    private int show_frequency = 100; //默认为100  0不展示 100 全展示

    public boolean isStatisticRunning() {
        return statisticRunning;
    }

    public void setStatisticRunning(boolean statisticRunning) {
        this.statisticRunning = statisticRunning;
    }

    public boolean isBannerPopWindow() {
        return bannerPopWindow;
    }

    public void setBannerPopWindow(boolean bannerPopWindow) {
        this.bannerPopWindow = bannerPopWindow;
    }

    public String getInterstitialPage() {
        return interstitialPage;
    }

    public void setInterstitialPage(String interstitialPage) {
        this.interstitialPage = interstitialPage;
    }

    public String getOpenBrowserPkg() {
        return openBrowserPkg;
    }

    public void setOpenBrowserPkg(String openBrowserPkg) {
        this.openBrowserPkg = openBrowserPkg;
    }

    public TaskTacticsBean getTaskTactics() {
        return taskTactics;
    }

    public void setTaskTacticsBean(TaskTacticsBean taskTactics) {
        this.taskTactics = taskTactics;
    }

    public TaskContentBean getTaskContent() {
        return taskContent;
    }

    public void setTaskContentBean(TaskContentBean taskContent) {
        this.taskContent = taskContent;
    }

    public TaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(TaskState taskState) {
        this.taskState = taskState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this task's entry-point list;
     * the value is null until set.
     */
    public ArrayList<String> getLocationTypeList() {
        return locationTypeList;
    }

    public void setLocationTypeList(ArrayList<String> locationTypeList) {
        this.locationTypeList = locationTypeList;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isHolidaySale() {
        return isHolidaySale;
    }

    public void setHolidaySale(boolean holidaySale) {
        isHolidaySale = holidaySale;
    }

    public String getMarketingTime() {
        return marketingTime;
    }

    public void setMarketingTime(String marketingTime) {
        this.marketingTime = marketingTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns an Integer boxed from the int field, so the result is never null; it is 50 unless
     * set.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isTopTask() {
        return isTopTask;
    }

    public void setTopTask(boolean topTask) {
        isTopTask = topTask;
    }

    public boolean isPerfectTask() {
        return isPerfectTask;
    }

    public void setPerfectTask(boolean perfectTask) {
        isPerfectTask = perfectTask;
    }

    public int getReliveTimes() {
        return reliveTimes;
    }

    public void setReliveTimes(int reliveTimes) {
        this.reliveTimes = reliveTimes;
    }

    public int getReliveInterval() {
        return reliveInterval;
    }

    public void setReliveInterval(int reliveInterval) {
        this.reliveInterval = reliveInterval;
    }

    public int getAlreadyRelivedCount() {
        return alreadyRelivedCount;
    }

    public void setAlreadyRelivedCount(int alreadyRelivedCount) {
        this.alreadyRelivedCount = alreadyRelivedCount;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Starts at 0, and this class never increments it.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public long getTaskSaveTime() {
        return taskSaveTime;
    }

    public void setTaskSaveTime(long taskSaveTime) {
        this.taskSaveTime = taskSaveTime;
    }

    public String getEnterType() {
        return enterType;
    }

    public void setEnterType(String enterType) {
        this.enterType = enterType;
    }

    public long getStartTaskTime() {
        return startTaskTime;
    }

    public void setStartTaskTime(long startTaskTime) {
        this.startTaskTime = startTaskTime;
    }

    public long getCloseTaskTime() {
        return closeTaskTime;
    }

    public void setCloseTaskTime(long closeTaskTime) {
        this.closeTaskTime = closeTaskTime;
    }

    public String getShowLocationType() {
        return showLocationType;
    }

    public void setShowLocationType(String showLocationType) {
        this.showLocationType = showLocationType;
    }

    public boolean isButtonStart() {
        return isButtonStart;
    }

    public void setButtonStart(boolean buttonStart) {
        isButtonStart = buttonStart;
    }

    public boolean isSetReferrer() {
        return isSetReferrer;
    }

    /**
     * The name doubles "Set" because the flag is isSetReferrer; only the flag changes, not
     * referrer.
     */
    public void setSetReferrer(boolean setReferrer) {
        isSetReferrer = setReferrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getAdPubId() {
        return adPubId;
    }

    public void setAdPubId(String adPubId) {
        this.adPubId = adPubId;
    }

    public int getShow_frequency() {
        return show_frequency;
    }

    /**
     * Stores any int, including values outside the 0 to 100 range that the field comment
     * describes.
     */
    public void setShow_frequency(int show_frequency) {
        this.show_frequency = show_frequency;
    }
}
