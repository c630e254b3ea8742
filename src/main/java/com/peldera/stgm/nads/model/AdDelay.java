/*
 * Three separate String-to-String maps, created empty so that readers never get null.
 */
package com.peldera.stgm.nads.model;

import java.util.HashMap;

/**
 * 广告展示延迟：位置权重、延迟时间、延迟方式
 */
public class AdDelay {
    public HashMap<String, String> posweightMap = new HashMap<>();
    public HashMap<String, String> delaytimeMap = new HashMap<>();
    public HashMap<String, String> delaytypeMap = new HashMap<>();
}
