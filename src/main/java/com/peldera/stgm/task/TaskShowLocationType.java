/*
 * String keys for where a task is shown. They are passed as locationType to TaskAgent.hasData and
 * the statistics calls.
 */
package com.peldera.stgm.task;

public class TaskShowLocationType {
    public static final String LIST = "list"; //列表
    public static final String ALL = "all"; //所有位置
    public static final String POP_WINDOW = "popwindow"; //弹窗
    public static final String NONE = "none"; //没有展示类型
    /**
     * The banner and native values equal TaskEnterType's, but the interstitial value here differs
     * from TaskEnterType.SDK_INTERSTITIAL.
     */
    public static final String SDK_BANNER = "sdk_banner"; //Banner
    public static final String SDK_INTERSTITIAL = "sdk_inter"; //插屏
    public static final String SDK_NATIVE = "sdk_native";
}
