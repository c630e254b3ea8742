/*
 * Holds, as a lazily built singleton, the minimum gap between two option pushes, parsed from
 * config text.
 */
package com.peldera.stgm.adboost.model;

/**
 * 选择性推送的规则（adtype_ctrl.optpush_cfg）：两次推送至少相隔的秒数，空为不限
 */
public class OptionPush {
    public int gap;

    private OptionPush() {
    }

    public static OptionPush getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final OptionPush instance = new OptionPush();
    }

    /**
     * Trims then parses, so " 30 " gives 30 and an empty or non-numeric text gives 0; a null cfg
     * makes trim throw NullPointerException.
     */
    public void loadOptPush(String cfg) {
        try {
            gap = Integer.parseInt(cfg.trim());
        } catch (NumberFormatException e) {
            gap = 0;
        }
    }
}
