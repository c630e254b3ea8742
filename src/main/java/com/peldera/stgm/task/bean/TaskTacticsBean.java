/*
 * Read-only bean with no setters, so its fields are set only by TaskParseManager's reflective
 * fill. That fill matches each field name to a taskTactics key exactly, so renaming a field stops
 * it being read. Fields whose key is absent stay null.
 */
package com.peldera.stgm.task.bean;

import java.io.Serializable;

/**
 * 任务领取策略（配置 taskTactics，逗号分隔的值），由 TaskParseManager 按字段名填充
 */
public class TaskTacticsBean implements Serializable {
    private String condition;
    private String category;
    private String age;
    private String tags;
    private String existTags;
    private String banTags;
    private String keyWords;
    private String pkgnameIn;
    private String pkgnameOut;

    public String getCondition() {
        return condition;
    }

    public String getCategory() {
        return category;
    }

    public String getAge() {
        return age;
    }

    public String getTags() {
        return tags;
    }

    public String getExistTags() {
        return existTags;
    }

    public String getBanTags() {
        return banTags;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getPkgnameIn() {
        return pkgnameIn;
    }

    public String getPkgnameOut() {
        return pkgnameOut;
    }
}
