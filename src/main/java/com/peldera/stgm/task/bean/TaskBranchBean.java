/*
 * Describes one branch of a task: the action and rule text, the detail or share copy, the reward
 * name, count, rate and icon, display switches, detail images and template, and how completion is
 * checked. TaskShareActuator works on the branch returned by TaskTools.getCurrentTaskBranch. It
 * uses detailCopy as the share text and splits detailDescribeImg on commas to find the image.
 * Every member is a plain field with a getter and setter, and none of them checks its value.
 */
package com.peldera.stgm.task.bean;

import com.peldera.stgm.task.util.TaskBranchIndex;

import java.io.Serializable;

public class TaskBranchBean implements Serializable {

    /**
     * Marks which branch of the task this is; choosing the current branch happens outside this
     * class.
     */
    private TaskBranchIndex branchIndex;
    /**
     * Stays 0 until set; this class fixes no unit.
     */
    private long startTime;
    private String actionName;
    private String rule;
    /**
     * TaskShareActuator puts this into EXTRA_TEXT; when it is null or empty, no text is shared.
     */
    private String detailCopy;
    /**
     * 体验时间，默认2
     */
    private long experienceTime = 2;
    private String rewardsName;
    private int rewardsCount;
    /**
     * Defaults to 1, while the other numeric reward field, rewardsCount, starts at 0.
     */
    private double rewardsRate = 1;
    private String rewardsIcon;
    private boolean isShowDetail;
    private boolean isShowRule;
    private String detailDescribeTitle;
    private String detailDescribe;
    /**
     * Holds comma-separated entries; TaskShareActuator resolves each to a file path and shares
     * only the first, and only if that file exists.
     */
    private String detailDescribeImg;
    private String detail_Guide_img;
    private String detailTemplet;
    private String verification;// 验证方式
    private String appStoreWebUrl;// AppStore上的地址
    private boolean isVerificationByWeb;// 是否支持web端验证

    /**
     * The accessors for isVerificationByApp come before the field is declared, which Java allows;
     * both verification flags default to false.
     */
    public boolean isVerificationByApp() {
        return isVerificationByApp;
    }

    public void setVerificationByApp(boolean verificationByApp) {
        isVerificationByApp = verificationByApp;
    }

    private boolean isVerificationByApp;// 是否支持app端验证

    public TaskBranchIndex getBranchIndex() {
        return branchIndex;
    }

    public void setBranchIndex(TaskBranchIndex branchIndex) {
        this.branchIndex = branchIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getDetailCopy() {
        return detailCopy;
    }

    public void setDetailCopy(String detailCopy) {
        this.detailCopy = detailCopy;
    }

    public long getExperienceTime() {
        return experienceTime;
    }

    /**
     * Accepts any long; TaskShareActuator.checkTask replaces the default of 2 with 10 before
     * saving the task.
     */
    public void setExperienceTime(long experienceTime) {
        this.experienceTime = experienceTime;
    }

    public String getRewardsName() {
        return rewardsName;
    }

    public void setRewardsName(String rewardsName) {
        this.rewardsName = rewardsName;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public void setRewardsCount(int rewardsCount) {
        this.rewardsCount = rewardsCount;
    }

    public double getRewardsRate() {
        return rewardsRate;
    }

    public void setRewardsRate(double rewardsRate) {
        this.rewardsRate = rewardsRate;
    }

    public String getRewardsIcon() {
        return rewardsIcon;
    }

    public void setRewardsIcon(String rewardsIcon) {
        this.rewardsIcon = rewardsIcon;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public boolean isShowRule() {
        return isShowRule;
    }

    public void setShowRule(boolean showRule) {
        isShowRule = showRule;
    }

    public String getDetailDescribeTitle() {
        return detailDescribeTitle;
    }

    public void setDetailDescribeTitle(String detailDescribeTitle) {
        this.detailDescribeTitle = detailDescribeTitle;
    }

    public String getDetailDescribe() {
        return detailDescribe;
    }

    public void setDetailDescribe(String detailDescribe) {
        this.detailDescribe = detailDescribe;
    }

    public String getDetailDescribeImg() {
        return detailDescribeImg;
    }

    public void setDetailDescribeImg(String detailDescribeImg) {
        this.detailDescribeImg = detailDescribeImg;
    }

    public String getDetail_Guide_img() {
        return detail_Guide_img;
    }

    public void setDetail_Guide_img(String detail_Guide_img) {
        this.detail_Guide_img = detail_Guide_img;
    }

    public String getDetailTemplet() {
        return detailTemplet;
    }

    public void setDetailTemplet(String detailTemplet) {
        this.detailTemplet = detailTemplet;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public String getAppStoreWebUrl() {
        return appStoreWebUrl;
    }

    public void setAppStoreWebUrl(String appStoreWebUrl) {
        this.appStoreWebUrl = appStoreWebUrl;
    }

    public boolean isVerificationByWeb() {
        return isVerificationByWeb;
    }

    public void setVerificationByWeb(boolean verificationByWeb) {
        isVerificationByWeb = verificationByWeb;
    }

}
