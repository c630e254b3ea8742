/*
 * Holds the parsed self-ad campaigns in two package-visible lists that DataAdapter reads: general
 * campaigns and push campaigns. initFromJson empties both before a config is read, and each init
 * method replaces one list with freshly parsed campaigns.
 */
package com.peldera.stgm.adboost.model;

import android.text.TextUtils;

import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.JsonUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 自有广告的活动：应用配置的 campaign（各类型）和 push.campaign（推送），DataAdapter 从这里取
 */
public class Campaign {
    /**
     * Replaced rather than changed on each init, so an iteration already running keeps the old
     * campaigns.
     */
    static List<SelfAdData> selfData = new ArrayList<SelfAdData>();
    static List<SelfAdData> pushData = new ArrayList<SelfAdData>();

    /**
     * 重新读配置前清掉上一份的活动
     */
    public static void initFromJson() {
        selfData = new ArrayList<SelfAdData>();
        pushData = new ArrayList<SelfAdData>();
    }

    public static void initPushSelfData(JSONArray array) {
        pushData = parse(array);
    }

    public static void initSelfNativeData(JSONArray array) {
        selfData = parse(array);
    }

    private static List<SelfAdData> parse(JSONArray array) {
        List<SelfAdData> list = JsonUtils.parseLIst(array, SelfAdData.class);
        // Unparseable input yields an empty list, so these lists never hold null.
        if (list == null) {
            return new ArrayList<SelfAdData>();
        }
        for (SelfAdData data : list) {
            // Fills a missing iconurl from the relative icon path on the current domain; an
            // existing iconurl wins.
            if (TextUtils.isEmpty(data.iconurl) && !TextUtils.isEmpty(data.icon)) {
                data.iconurl = Constant.getUrlResource(Constant.currentDomain, data.icon);
            }
        }
        return list;
    }
}
