/*
 * Mutable bean of maps from strings to counts. Setters keep the map object the caller passes in,
 * and getters return that same object; each map is null until it is set. Being Serializable, it
 * serialises those HashMaps with it.
 */
package com.peldera.stgm.task.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 玩家画像：小写的标签、分类、年龄段、关键字及其出现次数，用于按任务策略过滤任务
 */
public class TaskPersonaBean implements Serializable {
    private HashMap<String, Integer> sexMap;
    private HashMap<String, Integer> tagMap;
    private HashMap<String, Integer> categoryMap;
    private HashMap<String, Integer> ageMap;
    private HashMap<String, Integer> keywordsMap;

    /** 性别信息没有来源，置为空表 */
    public void setSexMap() {
        this.sexMap = new HashMap<>();
    }

    public HashMap<String, Integer> getTagMap() {
        return tagMap;
    }

    public void setTagMap(HashMap<String, Integer> tagMap) {
        this.tagMap = tagMap;
    }

    public HashMap<String, Integer> getCategoryMap() {
        return categoryMap;
    }

    public void setCategoryMap(HashMap<String, Integer> categoryMap) {
        this.categoryMap = categoryMap;
    }

    public HashMap<String, Integer> getAgeMap() {
        return ageMap;
    }

    public void setAgeMap(HashMap<String, Integer> ageMap) {
        this.ageMap = ageMap;
    }

    public HashMap<String, Integer> getKeywordsMap() {
        return keywordsMap;
    }

    public void setKeywordsMap(HashMap<String, Integer> keywordsMap) {
        this.keywordsMap = keywordsMap;
    }
}
