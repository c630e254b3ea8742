package com.peldera.stgm.task;

/**
 * ALL_TASK stands for every kind of task, not a single kind.
 */
public enum TaskType {
    ALL_TASK,//所有
    APP, //应用类型
    WEB, // 网页类型
    READ, //阅读类型
    SHOP,
    SHARE,
    FOLLOW;
}
