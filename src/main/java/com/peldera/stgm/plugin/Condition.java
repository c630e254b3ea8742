/*
 * Mutable public fields with no behaviour; weight is kept as a String, not a number.
 */
package com.peldera.stgm.plugin;

/**
 * 条件配置项：表达式、优先级和权重
 */
public class Condition {
    public String expression;
    public int priority;
    public String weight;
}
