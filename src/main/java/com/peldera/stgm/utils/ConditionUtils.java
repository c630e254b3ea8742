/*
 * Evaluates small condition expressions against the ad type, page, country and language, and uses
 * them to choose or block ad settings. app splits an expression on & and needs every clause to
 * pass clause. ad picks the best matching Condition by priority. adCtrl and the app-parameter
 * helpers read JSON strings from AppStart.cache and feed them through app. Parse errors are logged
 * and treated as no match.
 */
package com.peldera.stgm.utils;

import android.text.TextUtils;

import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Condition;
import com.peldera.stgm.plugin.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 条件表达式：空表达式为真；子句以 & 连接，全部成立才为真。
 * 子句 &lt;变量&gt;_in:v1,v2（值是其中之一）或 &lt;变量&gt;_out:v1,v2（值不是其中任何一个）；
 * 变量 adtype（第二个参数）、page（第三个参数）、cty、lang。未知变量或格式错误的子句为假，不抛异常。
 */
public class ConditionUtils {

    public static boolean app(String expression, String adType, String page, Object extra) {
        if (TextUtils.isEmpty(expression)) {
            return true;
        }
        // Clauses are trimmed, but the values inside them are not: "a, b" lists " b", which never
        // equals "b". An empty clause, as in "a&&b", fails.
        for (String clause : expression.split("&")) {
            if (!clause(clause.trim(), adType, page)) {
                return false;
            }
        }
        return true;
    }

    private static boolean clause(String clause, String adType, String page) {
        // Trace for "adtype_in:banner,native" with adType "native": colon = 9 and op = 6. The
        // variable is "adtype", the operator is "in", and the list contains "native", so the
        // clause is true.
        int colon = clause.indexOf(':');
        // The search goes backward from the colon, so underscores in the values are ignored. With
        // no colon, colon is -1, the search also returns -1, and the clause is false.
        int op = clause.lastIndexOf('_', colon);
        if (op < 0) {
            return false;
        }
        String value;
        switch (clause.substring(0, op)) {
            case "adtype":
                value = adType;
                break;
            case "page":
                value = page;
                break;
            case "cty":
                value = Constant.cty;
                break;
            case "lang":
                value = Constant.language;
                break;
            default:
                return false;
        }
        // A null value, such as a null page, is never in the list. An "_in" clause on it is
        // therefore false and an "_out" clause is true.
        boolean in = Arrays.asList(clause.substring(colon + 1).split(",")).contains(value);
        switch (clause.substring(op + 1, colon)) {
            case "in":
                return in;
            case "out":
                return !in;
            default:
                return false;
        }
    }

    /**
     * 表达式成立的项中优先级最高的下标；同优先级时有表达式的胜过空表达式，再取第一个；没有返回 -1
     */
    public static int ad(List<? extends Condition> list, String adType, String page, Object extra) {
        // Example: [p1 empty, p1 "adtype_in:banner", p2 empty] with all matching gives 2, the
        // highest priority. Without the last entry it gives 1, because an expression beats an
        // empty one at equal priority. A null list returns -1.
        int best = -1;
        for (int i = 0; list != null && i < list.size(); i++) {
            Condition c = list.get(i);
            if (c == null || !app(c.expression, adType, page, extra)) {
                continue;
            }
            Condition b = best == -1 ? null : list.get(best);
            // Ties between two non-empty expressions, or two empty ones, keep the earlier index.
            if (b == null || c.priority > b.priority
                    || c.priority == b.priority && TextUtils.isEmpty(b.expression) && !TextUtils.isEmpty(c.expression)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * true：该广告类型在此页面被关闭（广告配置 adctrl.close_show 中条件成立的项的值列出了它）
     */
    public static boolean adCtrl(String adType, String page, Object extra) {
        String cfg = AppStart.cache.getString("LAST_AD_CONFIG_DATA");
        if (TextUtils.isEmpty(cfg)) {
            return false;
        }
        try {
            // getJSONObject throws when "adctrl" is missing. The catch below then answers false.
            JSONArray closeShow = new JSONObject(cfg).getJSONObject("adctrl").optJSONArray("close_show");
            for (int i = 0; closeShow != null && i < closeShow.length(); i++) {
                JSONObject item = closeShow.getJSONObject(i);
                if (app(item.optString("condition"), adType, page, extra)
                        && Arrays.asList(item.optString("value").split(",")).contains(adType)) {
                    return true;
                }
            }
        } catch (Exception e) {
            DLog.e(e);
        }
        return false;
    }

    public static boolean appByAdType(String condition, String adType) {
        // No page is given, so any "page_in" clause fails and any "page_out" clause passes.
        return app(condition, adType, null, null);
    }

    /**
     * 应用配置 app 参数 ctrlKey 为 "1" 或 "true"
     */
    public static boolean checkCtrl(String ctrlKey) {
        String value = appParam(ctrlKey);
        // org.json gives a JSON number 1 or boolean true in string form, so both enable the
        // control.
        return "1".equals(value) || "true".equals(value);
    }

    /**
     * 应用配置 app 参数 condition 的表达式成立
     */
    public static boolean conditionResult() {
        // A missing "condition" parameter gives null, which counts as an empty expression and so
        // as true.
        return app(appParam("condition"), null, null, null);
    }

    /**
     * 自有广告的模板目录已存在
     */
    public static boolean iconTemplate() {
        return SelfConstant.upZipTemplatePath != null && new File(SelfConstant.upZipTemplatePath).isDirectory();
    }

    private static String appParam(String key) {
        String cfg = AppStart.cache.getString("last_app_cfg");
        if (TextUtils.isEmpty(cfg)) {
            return null;
        }
        try {
            JSONObject app = new JSONObject(cfg).optJSONObject("app");
            // optString with a null fallback answers null only when the key is absent.
            return app == null ? null : app.optString(key, null);
        } catch (Exception e) {
            DLog.e(e);
            return null;
        }
    }
}
