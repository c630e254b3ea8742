/*
 * Holds the JSBridge setup: one protocol name and a map from module name to module class. Every
 * method is synchronized on the instance, so registration and reads can happen on different
 * threads.
 */
package com.peldera.stgm.utils.jsbridge;

import com.peldera.stgm.utils.DLog;

import java.util.HashMap;

/**
 * JSBridge 的配置：协议名和按模块名登记的模块类，所有 WebView 共用一份
 */
public class JsBridgeConfig {
    private String protocol;
    private final HashMap<String, Class<? extends JsModule>> modules = new HashMap<>();

    /**
     * Package-private, so JSBridge keeps the single instance.
     */
    JsBridgeConfig() {
    }

    public synchronized void clear() {
        // After clear, JSBridge injects nothing until setProtocol is called again.
        protocol = null;
        modules.clear();
    }

    public synchronized void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    synchronized String getProtocol() {
        return protocol;
    }

    @SafeVarargs
    public final synchronized void registerModule(Class<? extends JsModule>... classes) {
        for (Class<? extends JsModule> module : classes) {
            try {
                // Each class is instantiated with its no-arg constructor only to read its module
                // name. The class, not that instance, is stored. A later class with the same name
                // replaces the earlier one, and a class that fails is logged and skipped.
                modules.put(module.newInstance().getModuleName(), module);
            } catch (Exception e) {
                DLog.e("jsbridge module " + module, e);
            }
        }
    }

    synchronized HashMap<String, Class<? extends JsModule>> getModules() {
        // Returns a copy, so callers iterate it without holding the lock and cannot change the
        // registry.
        return new HashMap<>(modules);
    }
}
