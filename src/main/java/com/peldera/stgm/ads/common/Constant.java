package com.peldera.stgm.ads.common;

/**
 * 广告的全局设置
 */
public class Constant {
    /** 原生广告的底色 */
    public static int nativeBackgroundColor;
    /** 屏幕方向：0 不旋转，3 旋转 90°，5 旋转 -90° */
    public static int screenDirection;
    /** 面向儿童的应用（应用配置 isChildDirected） */
    public static boolean childDirected;
    /** Mintegral 激励视频的奖励ID，空时用默认奖励 */
    public static String mobvistaRewardID;
}
