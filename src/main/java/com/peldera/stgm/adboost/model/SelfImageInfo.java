/*
 * Serializable image entry of a campaign, holding its type tag and relative path.
 */
package com.peldera.stgm.adboost.model;

import java.io.Serializable;

/**
 * 自有广告活动的一张图片：类型（"l" 大图）和资源路径（相对于后台域名）
 */
public class SelfImageInfo implements Serializable {
    public String type;
    public String imgurl;
}
