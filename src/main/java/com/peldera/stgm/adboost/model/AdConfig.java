/*
 * Holds the app-wide ad settings in one shared instance and answers placement questions from them.
 * initFromJson reads the cached app config and passes the campaign, push and opt-push sections to
 * other classes. It also replaces this instance's gap map, weight, boost and style rule lists, app
 * parameters and follow-task maps, and fetches and unzips the display template when its folder is
 * missing. The query methods read only what the last initFromJson stored, so until it runs they
 * see defaults or empty results. Rule lookups share one pattern: keep the rules whose condition
 * passes and whose adtype matches or is "default", take the highest priority, then split its
 * colon-separated weight.
 */
package com.peldera.stgm.adboost.model;

import android.text.TextUtils;

import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Condition;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;
import com.peldera.stgm.utils.FileUtils;
import com.peldera.stgm.utils.LocalUtils;
import com.peldera.stgm.utils.SystemUtils;
import com.peldera.stgm.utils.http.Callback;
import com.peldera.stgm.utils.http.HttpClient;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    public int launcher_style = 2;
    //ad gap per type
    private HashMap<String, String> gapByType = new HashMap<String, String>(3);
    /**
     * ConditionWeight rules built from adtype_ctrl.ad_weight; pickWeightedAdType casts each entry
     * back to ConditionWeight.
     */
    private ArrayList<Condition> weightConditions = new ArrayList<Condition>(2);
    /**
     * BoostCondition rules from adtype_ctrl.boost_ctrl, read by detectionSelfTask and
     * showSelfTask.
     */
    private ArrayList<Condition> boostConditions = new ArrayList<Condition>();//优先展示任务
    /**
     * Replaced as a whole only when the config has an "app" object; otherwise the previous map
     * stays.
     */
    private HashMap<String, String> appParams = new HashMap<String, String>(1);
    public String native_btn_color;
    //展示风格
    private HashMap<String, ArrayList<ConditionStyle>> styleConditions = new HashMap<String, ArrayList<ConditionStyle>>(2);
    public int banner_style;
    private String templateVersion = "p8";
    /**
     * Built once from templateVersion when the field is set, giving "/res/p/p8.zip"; changing
     * templateVersion later does not rebuild it.
     */
    private String templateUrl = "/res/p/" + templateVersion + ".zip";

    public int followtaskInterval;
    /**
     * Final maps are cleared and refilled in place by initFromJson, so holders of these references
     * see each reload.
     */
    public final HashMap<String, Integer> taskCountMap = new HashMap<String, Integer>();
    public final HashMap<String, Integer> taskTimeMap = new HashMap<String, Integer>();


    /**
     * Single instance that initFromJson mutates; callers get it through getInstance.
     */
    private static final AdConfig sharedInstance = new AdConfig();

    private AdConfig() {

    }

    public static AdConfig getInstance() {
        return sharedInstance;
    }

    /**
     * Returns silently when nothing is cached under "last_app_cfg". Any exception stops the rest
     * of the steps, but fields already assigned keep their new values.
     */
    public static void initFromJson() {
        String json = AppStart.cache.getString("last_app_cfg");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {


            AdConfig config = getInstance();
            Campaign.initFromJson();
            JSONObject object = new JSONObject(json);


            if (object.has("push")) {
                JSONObject pushObj = object.optJSONObject("push");
                Campaign.initPushSelfData(pushObj.optJSONArray("campaign"));
            }
            Campaign.initSelfNativeData(object.optJSONArray("campaign"));

            JSONObject appObject = object.optJSONObject("app");
            if (appObject != null) {
                HashMap<String, String> appParamsMap = new HashMap<String, String>();
                for (Iterator<String> iterator = appObject.keys(); iterator.hasNext(); ) {
                    String key = iterator.next().trim();
                    String value = appObject.optString(key);
                    appParamsMap.put(key, value);
                }
                config.appParams = appParamsMap;
            }

            JSONObject adtypectrlObject = object.optJSONObject("adtype_ctrl");
            // A missing adtype_ctrl becomes an empty object, so the parsers below yield empty maps
            // and lists instead of failing.
            if (adtypectrlObject == null) {
                adtypectrlObject = new JSONObject();
            }

            config.gapByType = parseKeyValueMap(adtypectrlObject.optString("ad_gap"));
            config.weightConditions = config.parseWeightConditions(adtypectrlObject.optJSONArray("ad_weight"));
            config.native_btn_color = adtypectrlObject.optString("native_btn_color");
            config.boostConditions = config.parseBoostConditions(adtypectrlObject.optJSONArray("boost_ctrl"));

            // Values above 1 fall back to 0, e.g. 3 becomes 0; negative values are kept as given.
            if (adtypectrlObject.has("banner_style")) {
                config.banner_style = adtypectrlObject.optInt("banner_style");
                if(config.banner_style > 1){
                    config.banner_style  = 0;
                }
            }

            config.followtaskInterval  = adtypectrlObject.optInt("followtask_interval");
            // Zero, negative or absent intervals default to 259200.
            if(config.followtaskInterval<=0){
                config.followtaskInterval = 259200;
            }

            JSONObject followObject = adtypectrlObject.optJSONObject("followtask");
            if (followObject != null) {
                Map<String, String> followcount = parseKeyValueMap(followObject.optString("followtask_count"));
                Map<String, String> followtime = parseKeyValueMap(followObject.optString("followtask_time"));
                // Both maps are cleared first; a non-integer value throws and is logged, leaving
                // the entries put before it in place.
                try {
                    config.taskCountMap.clear();
                    config.taskTimeMap.clear();
                    for (Map.Entry<String, String> item : followcount.entrySet()) {
                        config.taskCountMap.put(item.getKey(), Integer.valueOf(item.getValue()));
                    }
                    for (Map.Entry<String, String> item : followtime.entrySet()) {
                        config.taskTimeMap.put(item.getKey(), Integer.valueOf(item.getValue()));
                    }
                } catch (Exception ex) {
                    DLog.e("task map parse exception", ex);
                }
            }

            OptionPush.getInstance().loadOptPush(adtypectrlObject.optString("optpush_cfg"));

            config.styleConditions = config.parseStyleConditions(adtypectrlObject.optJSONObject("showstyle"));



            //下载模板
            SelfConstant.templatePath = Constant.publicResourceDir + File.separator + Constant.pubid + File.separator;
            // Both template paths must be set before downloadTemplate, because its callback reads
            // them when the response arrives.
            SelfConstant.upZipTemplatePath = SelfConstant.templatePath + "template_" + config.templateVersion + File.separator;
            File dirFile = new File(SelfConstant.upZipTemplatePath);
            // The download runs only when the unzip folder is absent, so an existing template is
            // not fetched again.
            if (!dirFile.exists()) {
                DLog.d("update template url==>" + config.templateUrl);
                downloadTemplate();
            }


            //push
            Push.getInstance().loadPush(object.optString("push"));


        } catch (Exception e) {
            DLog.e("json parse exception!", e);
        }
    }

    /**
     * Splits on commas, then on the first colon in each piece: "banner:30,bad,:x,a:b:c" yields
     * {banner=30, a=b:c}, since pieces with no colon or an empty key or value are dropped.
     */
    private static HashMap<String, String> parseKeyValueMap(String stringValue) {
        String[] keysArray = stringValue.split(",");
        HashMap<String, String> keysMap = new HashMap<String, String>();
        for (String str : keysArray) {
            int pos = str.indexOf(":");
            if (pos != -1) {
                String key = str.substring(0, pos);
                String value = str.substring(pos + 1);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    keysMap.put(key, value);
                }
            }
        }
        return keysMap;
    }

    private static void downloadTemplate() {
        // Asynchronous: the URL is built by Constant.getUrlTemplate from currentDomain and
        // templateUrl, and the work happens in the callback.
        HttpClient.get(new Request(Constant.getUrlTemplate(Constant.currentDomain, getInstance().templateUrl)), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Only logged; no folder is made here, so the next initFromJson call asks again.
                DLog.e("download template error", e);
            }

            @Override
            public void onResponse(Response response) {
                // Any old template.zip is deleted and the response bytes are written in its place,
                // then unzipped into upZipTemplatePath.
                FileOutputStream outputStream = null;
                try {
                    File base = new File(SelfConstant.templatePath);
                    base.mkdirs();
                    File file = new File(base, "template.zip");
                    if (file.exists()) {
                        file.delete();
                    }
                    outputStream = new FileOutputStream(file);
                    outputStream.write(response.responseContent);
                    outputStream.flush();
                    FileUtils.unzipFiles(file, SelfConstant.upZipTemplatePath);
                } catch (Exception ex) {
                    DLog.e("download template error", ex);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        });
    }


    /**
     * A comma-separated adtype fans out into one BoostCondition per type sharing weight, priority
     * and condition: "banner,native" gives two entries. A JSONException ends the loop and keeps
     * the entries built so far.
     */
    private ArrayList<Condition> parseBoostConditions(JSONArray jsonCondition) {
        if (jsonCondition == null || jsonCondition.length() == 0) {
            return new ArrayList<Condition>();
        }
        ArrayList<Condition> targetConditions = new ArrayList<Condition>(jsonCondition.length());
        try {
            for (int i = 0; i < jsonCondition.length(); i++) {
                JSONObject adtypeObject = (JSONObject) jsonCondition.get(i);
                String adtypes = adtypeObject.optString("adtype");
                if (TextUtils.isEmpty(adtypes)) {
                    continue;
                }
                String[] typesArray = adtypes.split(",");
                String weight = adtypeObject.optString("weight");
                int priority = adtypeObject.optInt("priority");
                String expression = adtypeObject.optString("condition");
                for (String str : typesArray) {
                    BoostCondition condition = new BoostCondition();
                    condition.adtype = str;
                    condition.weight = weight;
                    condition.priority = priority;
                    condition.expression = expression;
                    targetConditions.add(condition);
                }

            }
        } catch (JSONException e) {
            DLog.e(e);
        }
        return targetConditions;
    }

    /**
     * Returns -1 when no rule matches, or when taskType is 1 and the weight lacks exactly two
     * parts. It returns 3 when adCtrl("offer") holds or taskType is not 1. Otherwise the weight
     * "ad:self" decides: both above 0 gives 1, only self gives 2, only ad gives 3, neither gives
     * 4. For example, "0:5" returns 2.
     */
    public int detectionSelfTask(String adtype, String page) {
        if (boostConditions == null || boostConditions.size() == 0) {
            return -1;
        }
        List<BoostCondition> filterList = new ArrayList<BoostCondition>();
        for (int i = 0; i < boostConditions.size(); i++) {
            BoostCondition condition = (BoostCondition) boostConditions.get(i);
            if (condition != null && ConditionUtils.app(condition.expression, adtype, page, null) && (adtype.equals(condition.adtype) || "default".equals(condition.adtype))) {
                filterList.add(condition);
            }
        }
        //优选较大的结果
        int maxPriority = -1;
        int maxConditionPos = -1;
        // The strict > keeps the first rule among equal priorities; since maxPriority starts at
        // -1, a rule with a priority below 0 is never chosen.
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).priority > maxPriority) {
                maxPriority = filterList.get(i).priority;
                maxConditionPos = i;
            }
        }


        if (maxConditionPos != -1) {
            String weigth = filterList.get(maxConditionPos).weight;
            if (ConditionUtils.adCtrl("offer", null, null)) {
                //无任务
                return 3;
            }

            if (Constant.taskType == 1) {
                String[] weightArray = weigth.split(":");
                if (weightArray.length == 2) {
                    int adPersent = Integer.parseInt(weightArray[0]);
                    int selfPersent = Integer.parseInt(weightArray[1]);

                    if (adPersent > 0 && selfPersent > 0) {
                        //同时存在
                        return 1;
                    } else if (selfPersent > 0) {
                        //展示社区任务
                        return 2;
                    } else if(adPersent > 0){
                        //展示广告
                        return 3;
                    }else{
                        //都不存在
                        return 4;
                    }
                }
            } else {
                return 3;
            }
        }


        return -1;
    }

    /**
     * Weight here reads "self:mobpower". For "3:1", a pick below 3 returns 1 and any other pick
     * returns 2. The result is -1 when no rule matches or the weight does not have two parts.
     */
    public int showSelfTask(String adtype, String page) {
        if (boostConditions == null || boostConditions.size() == 0) {
            return -1;
        }

        int count = boostConditions.size();
        ArrayList<BoostCondition> ctrls = new ArrayList<BoostCondition>(count);
        for (int i = 0; i < count; i++) {
            BoostCondition condition = (BoostCondition) boostConditions.get(i);
            if (condition != null && ConditionUtils.app(condition.expression, adtype, page, null) && (adtype.equals(condition.adtype) || "default".equals(condition.adtype))) {
                ctrls.add(condition);
            }
        }
        //优选较大的结果
        int maxPriority = -1;
        int maxConditionPos = -1;
        for (int i = 0; i < ctrls.size(); i++) {
            if (ctrls.get(i).priority > maxPriority) {
                maxPriority = ctrls.get(i).priority;
                maxConditionPos = i;
            }
        }

        if (maxConditionPos == -1) {
            return -1;
        }

        String weigth = ctrls.get(maxConditionPos).weight;

        String[] weightArray = weigth.split(":");
        if (weightArray.length == 2) {
            int selfWeight = Integer.parseInt(weightArray[0]);
            int mobpowerWeight = Integer.parseInt(weightArray[1]);

            int pick = LocalUtils.getRandomNumber(selfWeight + mobpowerWeight);
            if (pick < selfWeight) {
                //持续展示
                return 1;
            } else {
                //按钮提示展示
                return 2;
            }

        }

        return -1;
    }

    /**
     * Same fan-out as parseBoostConditions, but the try sits inside the loop and a JSONException
     * returns the entries built so far.
     */
    private ArrayList<Condition> parseWeightConditions(JSONArray jsonCondition) {
        if (jsonCondition == null || jsonCondition.length() == 0) {
            return new ArrayList<Condition>();
        }
        int count = jsonCondition.length();
        ArrayList<Condition> targetConditions = new ArrayList<Condition>(count);
        for (int i = 0; i < count; i++) {
            try {
                JSONObject adtypeObject = (JSONObject) jsonCondition.get(i);
                String adtypes = adtypeObject.optString("adtype");
                if (TextUtils.isEmpty(adtypes)) {
                    continue;
                }
                String[] typesArray = adtypes.split(",");
                String weight = adtypeObject.optString("weight");
                String expression = adtypeObject.optString("condition");
                int priority = adtypeObject.optInt("priority");

                for (String str : typesArray) {
                    ConditionWeight condition = new ConditionWeight();
                    condition.adtype = str;
                    condition.weight = weight;
                    condition.expression = expression;
                    condition.priority = priority;
                    targetConditions.add(condition);
                }

            } catch (JSONException e) {
                DLog.e(e);
                return targetConditions;
            }
        }
        return targetConditions;
    }

    /**
     * 是否显示广告
     */
    public boolean canShowSelfAd(String type, String page) {
        // No network means false before any rule is checked.
        if (!SystemUtils.isNetworkAvailable()) {
            return false;
        }
        // With isSelf true, pickWeightedAdType returns 0 or 1 whenever the self share is positive,
        // so the random draw does not change this result; only a matching rule with a positive
        // self weight matters.
        return pickWeightedAdType(type, page, true) != -1;
    }


    /**
     * Weight reads "ad:self". With "2:3", pick runs from 1 to 5: for isSelf, picks 3–5 give 1 and
     * picks 1–2 give 0; for !isSelf the outcomes are swapped. A zero share on one side returns -1
     * or 1 without drawing.
     */
    private int pickWeightedAdType(String type, String page, boolean isSelf) {
        if (weightConditions == null || weightConditions.size() == 0) {
            return -1;
        }

        int count = weightConditions.size();
        ArrayList<ConditionWeight> ctrls = new ArrayList<ConditionWeight>(count);
        for (int i = 0; i < count; i++) {
            ConditionWeight condition = (ConditionWeight) weightConditions.get(i);
            if (condition != null && ConditionUtils.app(condition.expression, type, page, null)
                    && (type.equals(condition.adtype) || "default".equals(condition.adtype))) {
                ctrls.add(condition);
            }
        }
        //优选较大的结果
        int maxPriority = -1;
        int maxConditionPos = -1;
        // Ties keep the first matching rule; rules with priorities below 0 cannot win.
        for (int i = 0; i < ctrls.size(); i++) {
            if (ctrls.get(i).priority > maxPriority) {
                maxPriority = ctrls.get(i).priority;
                maxConditionPos = i;
            }
        }


        String weigth = null;
        if (maxConditionPos != -1) {
            weigth = ctrls.get(maxConditionPos).weight;
        }
        if (TextUtils.isEmpty(weigth)) {
            return -1;
        }

        Random random = new Random();

        String[] weightArray = weigth.split(":");
        if (weightArray.length == 2) {
            int adPersent = Integer.parseInt(weightArray[0]);
            int selfPersent = Integer.parseInt(weightArray[1]);

            if (isSelf && selfPersent <= 0) {
                return -1;
            } else if (isSelf && adPersent <= 0) {
                return 1;
            } else if (!isSelf && adPersent <= 0) {
                return -1;
            } else if (!isSelf && selfPersent <= 0) {
                return 1;
            }

            int pick = random.nextInt(selfPersent + adPersent) + 1;
            if (isSelf) {
                if (pick > adPersent) {
                    return 1;
                } else {
                    return 0;
                }
            }else{
                if (pick > adPersent) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }

        return -1;
    }

    /**
     * Each key of showstyle is a category whose array becomes a ConditionStyle list; values that
     * are not arrays are skipped. A JSONException drops only that category. The method returns
     * null for a missing object, and getConditionStyleByName then answers null.
     */
    private HashMap<String, ArrayList<ConditionStyle>> parseStyleConditions(JSONObject json) {
        String language = Constant.language;
        if (json == null) {
            return null;
        }
        HashMap<String, ArrayList<ConditionStyle>> mapConditions = new HashMap<String, ArrayList<ConditionStyle>>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            try {
                String topcategory = iterator.next();

                JSONArray jsonCondition = json.optJSONArray(topcategory);
                if (jsonCondition == null) {
                    continue;
                }
                int jsonCount = jsonCondition.length();
                ArrayList<ConditionStyle> targetConditions = new ArrayList<ConditionStyle>(jsonCount);

                for (int i = 0; i < jsonCount; i++) {
                    JSONObject obj = (JSONObject) jsonCondition.get(i);
                    ConditionStyle condition = new ConditionStyle();
                    condition.expression = obj.optString("condition");
                    // Priority defaults to 1 here, unlike the weight and boost rules where a
                    // missing priority reads as 0.
                    condition.priority = obj.optInt("priority", 1);
                    condition.weight = obj.optString("weight");
                    condition.closepos = obj.optInt("closepos");
                    condition.closedelay = obj.optInt("closedelay");

                    // A localized title such as "title_" plus Constant.language wins over the
                    // plain "title".
                    if (obj.has("title_" + language)) {
                        condition.title = obj.optString("title_" + language);
                    } else {
                        condition.title = obj.optString("title");
                    }

                    condition.showdecorate = obj.optString("showdecorate");

                    targetConditions.add(condition);
                }

                mapConditions.put(topcategory, targetConditions);
            } catch (JSONException e) {
                DLog.e(e);
            }

        }
        return mapConditions;
    }

    /**
     * Styles are filtered by their condition alone, with no type or page. An entry with an empty
     * expression is taken only while nothing is chosen and does not raise maxPriority. So for
     * [{expr:"", p:5}, {expr:"x", p:1}], with both passing, the second is returned.
     */
    public ConditionStyle getConditionStyleByName(String topCategory) {
        if (styleConditions == null || !styleConditions.containsKey(topCategory)) {
            return null;
        }
        List<ConditionStyle> paramList = styleConditions.get(topCategory);

        List<ConditionStyle> showStyles = new ArrayList<ConditionStyle>();
        for (ConditionStyle item : paramList) {
            if (ConditionUtils.app(item.expression, null, null, null)) {
                showStyles.add(item);
            }
        }

        //过滤时暂不考虑weight
        int maxPriority = -1;
        int maxConditionPos = -1;
        for (int i = 0; i < showStyles.size(); i++) {
            if (TextUtils.isEmpty(showStyles.get(i).expression)) {
                if (maxConditionPos == -1) {
                    maxConditionPos = i;
                }
            } else if (showStyles.get(i).priority > maxPriority) {
                maxPriority = showStyles.get(i).priority;
                maxConditionPos = i;
            }
        }

        if (showStyles.size() > 0 && maxConditionPos >= 0 && maxConditionPos < showStyles.size()) {
            return showStyles.get(maxConditionPos);
        } else {
            return null;
        }
    }


    /**
     * Looks up the type, then "default", else 0, and raises the result to at least 1; banner is
     * raised to at least 30. For example, banner "10" gives 30, and an unlisted type with default
     * "0" gives 1.
     */
    public int getGapByType(String type) {
        int gap = 0;
        if (gapByType != null && gapByType.size() > 0) {
            if (gapByType.containsKey(type)) {
                gap = Integer.parseInt(gapByType.get(type));
            } else if (gapByType.containsKey("default")) {
                gap = Integer.parseInt(gapByType.get("default"));
            }
        }
        if (gap < 1) {
            gap = 1;
        }

        if ("banner".equals(type) && gap < 30) {
            gap = 30;
        }

        DLog.d("[AdType]=" + type + " [gap]=" + gap);
        return gap;
    }

    /**
     * Gives an empty string, never null, when the key is absent or nothing was loaded.
     */
    public String getAppParams(String key) {
        if (appParams != null && appParams.size() > 0 && appParams.containsKey(key)) {
            return appParams.get(key);
        }
        return "";
    }
}
