/*
 * Carries one ad of any type, or null.
 */
package com.peldera.stgm.nads.model;

/**
 * 竞价结果：ad 为空时还没有广告
 */
public class BidResponseAdBean {
    public Object ad;
}
