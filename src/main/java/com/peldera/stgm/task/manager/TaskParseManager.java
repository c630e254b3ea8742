/*
 * Turns the cached task configuration into beans, and beans back into JSON for task pages. The
 * reflective fill copies JSON values into bean fields whose names match the keys, and toJson walks
 * those same fields the other way. Renaming a bean field therefore changes both the config key it
 * reads and the page key it writes. parseTaskControlMsg keeps the daily limit and the ad task
 * types in step with the cache. parseTaskBranch and getTaskJson apply the game's reward settings
 * held in this singleton.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskBranchBean;
import com.peldera.stgm.task.bean.TaskContentBean;
import com.peldera.stgm.task.bean.TaskControlBean;
import com.peldera.stgm.task.bean.TaskTacticsBean;
import com.peldera.stgm.task.bean.TaskTemplateBean;
import com.peldera.stgm.task.model.TaskBaseDataImpl;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.model.TaskDownloadImpl;
import com.peldera.stgm.task.util.TaskBranchIndex;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.ACache;
import com.peldera.stgm.utils.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 解析任务配置（缓存 last_app_task 的每个顶层元素：ad_pubid、tasks、taskControl、template），
 * JSON 的键即所填 bean 的字段名；并为页面拼装任务 json。游戏设置的积分单位、比例、图标、默认奖励值保存在这里。
 */
public class TaskParseManager {
    /**
     * The key under which the last template bean is stored in TaskBaseDataImpl; comparing against
     * it is how a template change is detected.
     */
    private static final String TEMPLATE_KEY = "defaultTemplateKey";

    /**
     * The game-set reward name used when a branch names none. It may stay null, and a null put
     * into page JSON drops that key.
     */
    private String currencyUnit;
    /**
     * Stays 1 until the game sets a ratio; here it is only stored and returned.
     */
    private float exchange = 1f;
    private String rewardsIcon;
    /**
     * Stored for the game and returned by getRewardsCount. Branch counts in page JSON come from
     * TaskTools.calculateRewardsCount instead.
     */
    private int rewardsCount;
    /** 上次解析任务策略时的配置和缓存，未变时不再解析 */
    private String parsedControl;
    private ACache parsedCache;

    private static class SingletonHolder {
        private static final TaskParseManager INSTANCE = new TaskParseManager();
    }

    public static TaskParseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TaskParseManager() {
    }

    public void setCurrencyUnit(String currencyUnit) {
        this.currencyUnit = currencyUnit;
    }

    public void setExchange(float exchange) {
        this.exchange = exchange;
    }

    public float getExchange() {
        return exchange;
    }

    public void setRewardsIcon(String rewardsIcon) {
        this.rewardsIcon = rewardsIcon;
    }

    public void setRewardsCount(int rewardsCount) {
        this.rewardsCount = rewardsCount;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    /**
     * 解析任务系统策略（第一个带 taskControl 的顶层元素）并保存；没有时清除，各处按默认值处理。
     * 同时设定 banner、native、插屏展示的任务类型。
     */
    public synchronized void parseTaskControlMsg() {
        ACache cache = AppStart.cache;
        String text = cache == null ? null : cache.getString("last_app_task");
        // A null cache or missing text leaves the saved control untouched. The cache is compared
        // by reference, so a new ACache instance forces a re-parse even when the text is the same.
        if (text == null || (text.equals(parsedControl) && cache == parsedCache)) {
            return;
        }
        // Recorded before parsing, so text that fails to parse is not retried until it changes.
        parsedControl = text;
        parsedCache = cache;
        TaskControlBean control = null;
        try {
            JSONArray array = new JSONArray(text);
            // Stops at the first element whose taskControl is an object. Non-object elements yield
            // null from optJSONObject and are skipped.
            for (int i = 0; i < array.length() && control == null; i++) {
                JSONObject item = array.optJSONObject(i) == null ? null : array.optJSONObject(i).optJSONObject("taskControl");
                if (item != null) {
                    control = fill(new TaskControlBean(), item, null, null);
                    // fill leaves a field untouched when its key is absent, so the daily limit
                    // falls back to ITaskManger's value only when the config omits it.
                    if (!item.has("taskMaxDaily")) {
                        control.setTaskMaxDaily(ITaskManger.getInstance().getMaxTaskDaily());
                    }
                }
            }
        } catch (Exception e) {
            // If the text is not a JSON array, control stays null here. A null control then clears
            // the saved control and resets all three task types.
            DLog.e(e);
        }
        TaskDataImpl.getInstance().saveTaskControlMsg(control);
        TaskStatisticsManager types = TaskStatisticsManager.getInstance();
        // With no control, each ad slot gets getTaskType(0).
        ITaskManger.getInstance().setShowBannerType(types.getTaskType(control == null ? 0 : control.getBannerTaskType()));
        ITaskManger.getInstance().setShownNativeType(types.getTaskType(control == null ? 0 : control.getNativeTaskType()));
        ITaskManger.getInstance().setShowInterstitialType(types.getTaskType(control == null ? 0 : control.getInterstitialTaskType()));
        if (DLog.isDebug()) {
            DLog.d("task control parsed:" + (control != null));
        }
    }

    public TaskBean parseTaskBean(JSONObject taskItem) {
        // Strings are filled without a language table, so "@" values stay as written. A task whose
        // id is missing or empty is rejected as null.
        TaskBean task = fill(new TaskBean(), taskItem, null, null);
        return TextUtils.isEmpty(task.getId()) ? null : task;
    }

    /**
     * 任务内容（taskContent），没有或没有任务类型时返回 null；以 @ 开头的文字按语言表取值
     */
    public TaskContentBean parseTaskContent(JSONObject taskItem, HashMap<String, String> lang, String systemLang) {
        JSONObject json = taskItem.optJSONObject("taskContent");
        // Passing lang makes "@"-prefixed strings resolve through TaskLanguageManager. Content
        // without a task type counts as absent.
        TaskContentBean content = json == null ? null : fill(new TaskContentBean(), json, lang, systemLang);
        return content == null || TextUtils.isEmpty(content.getTaskType()) ? null : content;
    }

    /**
     * 任务分支（taskContent.taskBranch，最多三个，按顺序为 INDEX_ONE..THREE），套用游戏为该任务指定的奖励
     */
    public ArrayList<TaskBranchBean> parseTaskBranch(HashMap<String, TaskBean> specifyMap, JSONObject taskItem, HashMap<String, String> lang,
                                                     String systemLang, String taskId) {
        JSONObject content = taskItem.optJSONObject("taskContent");
        JSONArray array = content == null ? null : content.optJSONArray("taskBranch");
        // Returns null, not an empty list, when taskBranch is missing or empty.
        if (array == null || array.length() == 0) {
            return null;
        }
        TaskBean specify = specifyMap == null ? null : specifyMap.get(taskId);
        ArrayList<TaskBranchBean> branches = new ArrayList<>();
        // Branches beyond the TaskBranchIndex count are dropped. A non-object element still yields
        // a branch, with nothing filled in.
        for (int i = 0; i < array.length() && i < TaskBranchIndex.values().length; i++) {
            TaskBranchBean branch = fill(new TaskBranchBean(), array.optJSONObject(i), lang, systemLang);
            branch.setBranchIndex(TaskBranchIndex.values()[i]);
            ArrayList<String> images = TaskTools.splitComma(branch.getDetailDescribeImg());
            for (int j = 0; images != null && j < images.size(); j++) {
                TaskDownloadImpl.getInstance().downloadImg(images.get(j)); // 分享任务发送的图片先下载到图片缓存（TaskTools.getShareImgUrl）
            }
            // The game's branch for the same index, if there is one, overrides name, icon, count
            // and rate wholesale, even with empty values. For example, a count of 50 specified for
            // INDEX_TWO of task t1 replaces the second configured branch's count.
            TaskBranchBean rewards = TaskTools.getCurrentTaskBranch(specify, branch.getBranchIndex());
            if (rewards != null) {
                branch.setRewardsName(rewards.getRewardsName());
                branch.setRewardsIcon(rewards.getRewardsIcon());
                branch.setRewardsCount(rewards.getRewardsCount());
                branch.setRewardsRate(rewards.getRewardsRate());
            }
            // Applied after the override, so an empty name from either source becomes the game's
            // currency unit.
            if (TextUtils.isEmpty(branch.getRewardsName())) {
                branch.setRewardsName(currencyUnit);
            }
            branches.add(branch);
        }
        return branches;
    }

    public TaskTacticsBean parseTaskTactics(JSONObject taskItem) {
        JSONObject json = taskItem.optJSONObject("taskTactics");
        // Returns null when the task has no taskTactics object.
        return json == null ? null : fill(new TaskTacticsBean(), json, null, null);
    }

    /**
     * 模板（顶层元素的 template），路径变了时标记需要更新，否则保留已保存的；同时设定模板目录和域名
     */
    public void parseDefaultTemplate(TaskBaseDataImpl data, JSONObject baseObj) {
        // The domain and template directory are set before the early return, so they refresh even
        // when no template is configured. publicResourceDir is joined without a separator, so it
        // must already end with one.
        TaskConstant.current_domain = Constant.currentDomain;
        TaskConstant.defaultTemplatePubPath = Constant.publicResourceDir + "task";
        JSONObject json = baseObj.optJSONObject("template");
        if (json == null) {
            return;
        }
        TaskTemplateBean template = fill(new TaskTemplateBean(), json, null, null);
        Object saved = data.queryObject(TEMPLATE_KEY);
        // When the path equals the saved bean's, the saved bean is kept, flag included; a missing
        // or non-template saved object counts as a change. For example, saved
        // /res/task/offer_t1.zip against new /res/task/offer_t2.zip saves the new bean flagged for
        // update.
        if (saved instanceof TaskTemplateBean && TextUtils.equals(template.getTemplatePath(), ((TaskTemplateBean) saved).getTemplatePath())) {
            return;
        }
        template.setUpdateTemplate(true);
        data.saveObject(TEMPLATE_KEY, template);
    }

    /**
     * 页面用的任务 json：任务的字段、taskContent、当前分支 taskBranch（奖励名、图标为空时用游戏的设置，奖励值为计算后的），
     * taskState、showCoins 和页面文字 lang
     */
    public JSONObject getTaskJson(TaskBean task, TaskControlBean controlBean) {
        // Task fields are written outside the try, so they survive any failure below. A null task
        // gives an empty object.
        JSONObject json = toJson(task);
        try {
            TaskBranchBean branch = TaskTools.getCurrentTaskBranch(task);
            JSONObject branchJson = toJson(branch);
            // These puts replace any values toJson wrote under the same keys. A null fallback
            // removes the key instead.
            if (branch != null) {
                branchJson.put("rewardsName", TextUtils.isEmpty(branch.getRewardsName()) ? currencyUnit : branch.getRewardsName());
                branchJson.put("rewardsIcon", TextUtils.isEmpty(branch.getRewardsIcon()) ? rewardsIcon : branch.getRewardsIcon());
                branchJson.put("rewardsCount", TaskTools.calculateRewardsCount(task, branch, controlBean));
            }
            TaskLanguageManager lang = TaskLanguageManager.getInstance();
            // This is one chained put, so an exception partway leaves the later keys unset and the
            // catch returns what was built so far. A null task state removes taskState, while a
            // null content gives an empty taskContent object.
            json.put("taskContent", toJson(task == null ? null : task.getTaskContent()))
                    .put("taskBranch", branchJson)
                    .put("taskState", task == null ? null : String.valueOf(task.getTaskState()))
                    .put("showCoins", ITaskManger.getInstance().isShowCoins())
                    .put("lang", new JSONObject().put("start", lang.matchStartNowLang()).put("running", lang.matchTaskRunningLang())
                            .put("complete", lang.matchTaskCompleteLang()).put("descTips", lang.matchDescTipsLang())
                            .put("picDescTips", lang.matchPicDescTipsLang()));
        } catch (Exception e) {
            DLog.e(e);
        }
        return json;
    }

    /**
     * 按字段名把 json 的值填入 bean 的字符串、数值、布尔、字符串列表和数值表字段
     */
    private static <T> T fill(T bean, JSONObject json, HashMap<String, String> lang, String systemLang) {
        // Reads only fields declared on the bean's own class, not inherited ones. A null json
        // leaves the bean unchanged.
        for (Field field : bean.getClass().getDeclaredFields()) {
            String name = field.getName();
            if (json == null || !json.has(name) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Class<?> type = field.getType();
            field.setAccessible(true);
            try {
                // Field types not handled below, such as float, enums or nested beans, are left
                // untouched.
                if (type == String.class) {
                    String value = json.optString(name);
                    boolean localized = lang != null && value.startsWith("@");
                    field.set(bean, localized ? TaskLanguageManager.getInstance().matchLanguage(lang, value, systemLang) : value);
                } else if (type == int.class) {
                    // The opt readers coerce numeric strings and truncate decimals, so 2.9 becomes
                    // 2, and a value that cannot be converted gives 0.
                    field.setInt(bean, json.optInt(name));
                } else if (type == long.class) {
                    field.setLong(bean, json.optLong(name));
                } else if (type == double.class) {
                    field.setDouble(bean, json.optDouble(name));
                } else if (type == boolean.class) {
                    field.setBoolean(bean, json.optBoolean(name));
                } else if (type == ArrayList.class && json.optJSONArray(name) != null && typeArgument(field, 0) == String.class) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < json.optJSONArray(name).length(); i++) {
                        list.add(json.optJSONArray(name).optString(i));
                    }
                    field.set(bean, list);
                } else if (type == HashMap.class && json.optJSONObject(name) != null) {
                    boolean ints = typeArgument(field, 1) == Integer.class;
                    HashMap<String, Object> map = new HashMap<>();
                    for (Iterator<String> keys = json.optJSONObject(name).keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every map value is read as a double. For Integer-valued maps it is then
                        // truncated, so 3.7 becomes 3 and a non-numeric value (NaN) becomes 0.
                        double value = json.optJSONObject(name).optDouble(key);
                        map.put(key, ints ? (Object) (int) value : (Object) value);
                    }
                    field.set(bean, map);
                }
            } catch (Exception e) {
                // A failure affects only this field, and the loop goes on with the rest.
                DLog.e(e);
            }
        }
        return bean;
    }

    private static Type typeArgument(Field field, int index) {
        // Throws ClassCastException for a field declared without type arguments.
        return ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[index];
    }

    /**
     * bean 的字符串、数值、布尔和字符串列表字段，以字段名为键
     */
    private static JSONObject toJson(Object bean) {
        JSONObject json = new JSONObject();
        // A null bean gives an empty object.
        for (Field field : bean == null ? new Field[0] : bean.getClass().getDeclaredFields()) {
            Class<?> type = field.getType();
            // HashMap, enum and nested-object fields are left out, so the maps that fill reads are
            // not written back.
            if (Modifier.isStatic(field.getModifiers()) || !(type.isPrimitive() || type == String.class || type == ArrayList.class)) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(bean);
                if (value instanceof ArrayList) {
                    ArrayList<?> list = (ArrayList<?>) value;
                    // An empty list, or one whose first element is a String, becomes a JSONArray.
                    // Any other list becomes null, and putting null removes the key.
                    value = list.isEmpty() || list.get(0) instanceof String ? new JSONArray(list) : null;
                }
                // A NaN or infinite double makes put throw; the catch logs it and that key is left
                // out.
                json.put(field.getName(), value);
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return json;
    }
}
