/*
 * Pairs an integer priority with the condition text that selects it.
 */
package com.peldera.stgm.nads.model;

/**
 * 条件成立时广告位的优先级
 */
public class Priority {
    public int value;
    public String condition;
}
