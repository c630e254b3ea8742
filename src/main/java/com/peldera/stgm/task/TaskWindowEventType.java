/*
 * Event-name strings for window statistics. TaskAgent forwards them unchanged to
 * TaskStatistics.gameWindowEvent, so the exact case-sensitive text is what reaches it.
 */
package com.peldera.stgm.task;

/**
 * 窗口事件类型，用于 TaskAgent.statisticalWindowEvent
 */
public class TaskWindowEventType {
    public static final String UN_KONW = "unKnow";

    public final static String PRE_SHOW_WINDOW = "Pre_ShowWindow"; //预下载展示
    public final static String PRE_SHOW_WINDOW_NO_TASK = "Pre_ShowWindow_NoTask"; //没有任务展示的次数
    public final static String PRE_CLICK_CLOSE = "Pre_ClickClose"; //预下载关闭
    public final static String PRE_CLICK_OFFER = "Pre_ClickOffer"; //预下载CTA
    public final static String PRE_CLICK_VIDEO = "Pre_ClickVideo"; //预下载video播放
}
