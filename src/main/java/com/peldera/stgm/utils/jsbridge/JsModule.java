package com.peldera.stgm.utils.jsbridge;

/**
 * 页面可调用的 Java 模块：公开的静态方法 (Activity 或其子类, String) 按名字被 JSBridge 调用
 */
public interface JsModule {
    String getModuleName();
}
