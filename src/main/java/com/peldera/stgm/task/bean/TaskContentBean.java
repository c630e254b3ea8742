/*
 * Holds the display and launch content of one task as a serializable bean: texts, image and video
 * addresses, target app, link and store settings, interstitial and native style settings, and the
 * task's list of branches. Every field is plain state written by its setter and read back by its
 * getter with no checks, so any string may be null until set. The branch list and the current
 * branch index together say which branch of the task is in play; the index starts at INDEX_ONE and
 * changes only through its setter. In ITaskManger.cacheSpecifyRewardsMsg a bean of this kind is
 * built holding only a branch list, with one reward branch added per call, and is saved back with
 * its task.
 */
package com.peldera.stgm.task.bean;

import com.peldera.stgm.task.util.TaskBranchIndex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a task holding this bean can be written as a whole; any field type
 * added here must itself be serializable, or writing the bean fails with NotSerializableException.
 */
public class TaskContentBean implements Serializable {

    private String title; // 标题
    private String icon; // icon
    private String iconTips;

    private String promote;

    private String promoteImg;
    private String promoteVideo;

    /**
     * Reached through getsDesc and setsDesc, which keep the lowercase s after get and set, so any
     * rename of the accessors must be matched in every caller.
     */
    private String sDesc; // description

    private String taskType;
    private String targetFeature;
    private String targetPkgName; // Target package name
    private String targetIcon;
    private String targetId;
    private String uri;
    private String webUrl;
    private String browser;
    private String appStore; // Use which store to display
    private String appStoreUri;
    private String appStoreName;

    /**
     * The field keeps the is prefix while its accessors are isRunByWebView and setRunByWebView, so
     * the field name and the property name derived from the accessors differ; it starts false.
     */
    private boolean isRunByWebView;

    private String sdkInterStyle;

    private String sdkIntersPortraitImg; // Portrait interstitial image address
    private String sdkIntersLandscapeImg; // Landscape interstitial image address
    private String sdkIntersPhotosTextImg; // Picture-with-text interstitial image address

    private String sdkNativeStyle;
    private String sdkNativePromoteImg;

    /**
     * Null until setTaskBranch is called; cacheSpecifyRewardsMsg appends new reward branches to
     * the list it reads from here, so branch order is the order the branches were cached.
     */
    private ArrayList<TaskBranchBean> taskBranch;

    /**
     * A bean built without calling the setter starts at the first branch, the same index
     * cacheSpecifyRewardsMsg gives the first reward branch of a new task.
     */
    private TaskBranchIndex currentTaskBranchIndex = TaskBranchIndex.INDEX_ONE;

    public TaskBranchIndex getCurrentTaskBranchIndex() {
        return currentTaskBranchIndex;
    }

    /**
     * Accepts null with no check, after which getCurrentTaskBranchIndex returns null instead of
     * the INDEX_ONE default.
     */
    public void setCurrentTaskBranchIndex(TaskBranchIndex currentTaskBranchIndex) {
        this.currentTaskBranchIndex = currentTaskBranchIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconTips() {
        return iconTips;
    }

    public void setIconTips(String iconTips) {
        this.iconTips = iconTips;
    }

    public String getPromote() {
        return promote;
    }

    public void setPromote(String promote) {
        this.promote = promote;
    }

    public String getPromoteImg() {
        return promoteImg;
    }

    public void setPromoteImg(String promoteImg) {
        this.promoteImg = promoteImg;
    }

    public String getPromoteVideo() {
        return promoteVideo;
    }

    public void setPromoteVideo(String promoteVideo) {
        this.promoteVideo = promoteVideo;
    }

    public String getsDesc() {
        return sDesc;
    }

    public void setsDesc(String sDesc) {
        this.sDesc = sDesc;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTargetFeature() {
        return targetFeature;
    }

    public void setTargetFeature(String targetFeature) {
        this.targetFeature = targetFeature;
    }

    public String getTargetPkgName() {
        return targetPkgName;
    }

    public void setTargetPkgName(String targetPkgName) {
        this.targetPkgName = targetPkgName;
    }

    public String getTargetIcon() {
        return targetIcon;
    }

    public void setTargetIcon(String targetIcon) {
        this.targetIcon = targetIcon;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getAppStoreUri() {
        return appStoreUri;
    }

    public void setAppStoreUri(String appStoreUri) {
        this.appStoreUri = appStoreUri;
    }

    public String getAppStoreName() {
        return appStoreName;
    }

    public void setAppStoreName(String appStoreName) {
        this.appStoreName = appStoreName;
    }

    public boolean isRunByWebView() {
        return isRunByWebView;
    }

    public void setRunByWebView(boolean runByWebView) {
        isRunByWebView = runByWebView;
    }

    public String getSdkInterStyle() {
        return sdkInterStyle;
    }

    public void setSdkInterStyle(String sdkInterStyle) {
        this.sdkInterStyle = sdkInterStyle;
    }

    public String getSdkIntersPortraitImg() {
        return sdkIntersPortraitImg;
    }

    public void setSdkIntersPortraitImg(String sdkIntersPortraitImg) {
        this.sdkIntersPortraitImg = sdkIntersPortraitImg;
    }

    public String getSdkIntersLandscapeImg() {
        return sdkIntersLandscapeImg;
    }

    public void setSdkIntersLandscapeImg(String sdkIntersLandscapeImg) {
        this.sdkIntersLandscapeImg = sdkIntersLandscapeImg;
    }

    public String getSdkIntersPhotosTextImg() {
        return sdkIntersPhotosTextImg;
    }

    public void setSdkIntersPhotosTextImg(String sdkIntersPhotosTextImg) {
        this.sdkIntersPhotosTextImg = sdkIntersPhotosTextImg;
    }

    public String getSdkNativeStyle() {
        return sdkNativeStyle;
    }

    public void setSdkNativeStyle(String sdkNativeStyle) {
        this.sdkNativeStyle = sdkNativeStyle;
    }

    public String getSdkNativePromoteImg() {
        return sdkNativePromoteImg;
    }

    public void setSdkNativePromoteImg(String sdkNativePromoteImg) {
        this.sdkNativePromoteImg = sdkNativePromoteImg;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this bean;
     * cacheSpecifyRewardsMsg relies on this when it appends a branch to a stored task's list.
     */
    public ArrayList<TaskBranchBean> getTaskBranch() {
        return taskBranch;
    }

    /**
     * Keeps the reference passed in, so the caller's list and this bean share state from then on.
     */
    public void setTaskBranch(ArrayList<TaskBranchBean> taskBranch) {
        this.taskBranch = taskBranch;
    }

}
