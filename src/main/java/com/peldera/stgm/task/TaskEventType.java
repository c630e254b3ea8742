package com.peldera.stgm.task;

/**
 * statisticalEvent acts only on these two values.
 */
public enum TaskEventType {
    
    CLOSE, //关闭
    SHOW, //展示
    
}
