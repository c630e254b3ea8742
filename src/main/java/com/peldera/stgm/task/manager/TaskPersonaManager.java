/*
 * Builds a user persona from comma-separated configuration strings and stored keywords, saves it
 * through TaskDataImpl, and decides whether a task's targeting rules exclude it for that persona.
 * initPersonaBean turns the Constant fields into maps from lowercase value to occurrence count.
 * getPersona reads the saved persona back; when it is missing, or its tag map is empty while
 * Constant.tags is set, it asks TaskHasManager to initialize the persona again and returns null
 * for that call. filterTask runs its checks in a fixed order: condition expression, category, age,
 * tags, required tags, banned tags, keywords, then the host package whitelist and blacklist. It
 * stops at the first check that excludes the task.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.task.bean.TaskBean;
import com.peldera.stgm.task.bean.TaskPersonaBean;
import com.peldera.stgm.task.bean.TaskTacticsBean;
import com.peldera.stgm.task.model.TaskDataImpl;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.ConditionUtils;
import com.peldera.stgm.utils.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskPersonaManager {

    private static TaskPersonaManager instance = null;

    private TaskPersonaManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TaskPersonaManager getInstance() {
        if (instance == null) {
            instance = new TaskPersonaManager();
        }
        return instance;
    }

    /**
     * 解析并保存画像数据
     */
    public void initPersonaBean() {
        //初始化
        TaskPersonaBean taskPersonaBean = new TaskPersonaBean();
        taskPersonaBean.setSexMap();
        // toCountMap returns null when the string yields no values, so any of these persona maps
        // may be null; the matching helpers below treat a null or empty map as having no data.
        taskPersonaBean.setTagMap(toCountMap(Constant.tagTask));
        if (DLog.isDebug()) {
            DLog.d("task tag:" + Constant.tagTask);
        }
        taskPersonaBean.setCategoryMap(toCountMap(Constant.categoryTask));
        if (DLog.isDebug()) {
            DLog.d("task category:" + Constant.categoryTask);
        }
        //初始化年龄数据
        taskPersonaBean.setAgeMap(toCountMap(Constant.ages));
        // Keywords come from TaskTools rather than from a Constant field, so they do not go
        // through toCountMap's lowercasing here.
        taskPersonaBean.setKeywordsMap(TaskTools.getKeywords(AppStart.mApp));
        //保存画像
        TaskDataImpl.getInstance().saveTaskPersonaBean(taskPersonaBean);
    }

    //把逗号分隔的字符串转换成小写值到出现次数的map
    private HashMap<String, Integer> toCountMap(String tagStr) {
        ArrayList<String> tags = TaskTools.splitComma(tagStr);
        if (tags != null && tags.size() > 0) {
            // Example: "A,b,a" gives {"a"=2, "b"=1}, because keys are lowercased before counting
            // and empty entries are skipped.
            HashMap<String, Integer> tempMap = new HashMap<String, Integer>(tags.size());
            for (String tag : tags) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                String temp = tag.toLowerCase();
                if (tempMap.containsKey(temp)) {
                    tempMap.put(temp, tempMap.get(temp) + 1);
                } else {
                    tempMap.put(temp, 1);
                }
            }
            return tempMap;
        }
        // Returns null rather than an empty map when the input splits into nothing.
        return null;
    }

    /**
     * 如果返回true说明这个任务被过滤了
     */
    public boolean filterTask(TaskBean bean,TaskPersonaBean personaBean) {
        // A missing task, persona or tactics block means the task is kept (false), not filtered.
        if(bean==null||personaBean==null){
            return false;
        }
        TaskTacticsBean tacticsBean = bean.getTaskTactics();
        if(tacticsBean==null){
            return false;
        }
        //条件过滤
        String condition = tacticsBean.getCondition();
        if(!TextUtils.isEmpty(condition)){
            // A non-empty condition that ConditionUtils.app rejects filters the task before any
            // persona checks run.
            if(!ConditionUtils.app(condition, null, null, null)){
                if (DLog.isDebug()) {
                    DLog.d("filterTactics by condition,taskId:" + bean.getId());
                }
                return true;
            }
        }

        //先进行 category 过滤
        if(isNoneMatched(personaBean.getCategoryMap(),tacticsBean.getCategory())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by category, taskId:" + bean.getId());
            }
            return true;
        }
        //进行年龄过滤
        if (isNoneMatched(personaBean.getAgeMap(),tacticsBean.getAge())) {
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by age, taskId:" + bean.getId());
            }
            return true;
        }

        //任务设置了tag但是玩家画像没有tag信息的情况直接过滤掉
        HashMap<String,Integer> personaTag = personaBean.getTagMap();
        // This check is needed because isNoneMatched returns false for an empty persona map, so
        // without it a tag-targeted task would pass for a persona with no tags.
        if((personaTag==null||personaTag.size()<=0)&&!TextUtils.isEmpty(tacticsBean.getTags())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by persona msg is null,but tag not null，taskId:" + bean.getId());
            }
            return true;
        }
        //判断必须包含的tag
        if(isNoneMatched(personaTag,tacticsBean.getTags())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by contain tag:" + bean.getId());
            }
            return true;
        }

        //判断必须全部存在的tag
        if(hasAnyNotIn(personaTag,tacticsBean.getExistTags())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by exist tag,taskId:" + bean.getId());
            }
            return true;
        }

        //判断不能有的tag
        if(hasAnyMatch(personaTag,tacticsBean.getBanTags())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by ban tag,taskId:" + bean.getId());
            }
            return true;
        }

        //判断关键字匹配
        if(isNoneMatched(personaBean.getKeywordsMap(),tacticsBean.getKeyWords())){
            if ( DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by key words,taskId:" + bean.getId());
            }
            return true;
        }

        //进行包名过滤
        if (AppStart.mApp == null) {
            return false;
        }
        String pkgName = AppStart.mApp.getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        //需要在列表中的不在列表中过滤
        if (isPackageNotInWhitelist(pkgName, tacticsBean)) {
            if (DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by pkgName_in, taskId:" + bean.getId());
            }
            return true;
        }
        //不能在列表中的在列表中过滤
        if (isPackageInBlacklist(pkgName, tacticsBean)) {
            if (DLog.isDebug()) {
                DLog.d("TaskPersonaManagerfilterTactics by pkgName_out, taskId:" + bean.getId());
            }
            return true;
        }
        //包名过滤完成,没有被过滤
        return false;
    }

    /**
     * 获取画像数据,没有画像或画像缺少tag时重新初始化并返回null
     */
    public TaskPersonaBean getPersona(){
        // A null result here means either that there is no persona yet and Constant.tags is empty,
        // or that initialization was just requested; callers must handle null in both cases.
        TaskPersonaBean tpb=TaskDataImpl.getInstance().queryTaskPersona();
        if(tpb==null&&!TextUtils.isEmpty(Constant.tags)){
            //重新初始化
            TaskHasManager.getInstance().initTaskPersona();
            return null;
        }
        //判断是否需要重新生成数据
        if(tpb!=null){
            HashMap<String, Integer> personaTag = tpb.getTagMap();
            if((personaTag==null||personaTag.size()<=0)&&!TextUtils.isEmpty(Constant.tags)){
                //重新初始化
                TaskHasManager.getInstance().initTaskPersona();
                return null;
            }
        }
        return tpb;
    }


    //是否所有的都不匹配,如果有一个匹配了就返回false
    private boolean isNoneMatched(HashMap<String,Integer> persona,String tag){
        if (persona != null && persona.size() > 0) {
            if(TextUtils.isEmpty(tag)){
                return false;
            }
            ArrayList<String> tags = splitLowerList(tag);
            if(tags!=null&&tags.size()>0){
                for (int i = 0; i < tags.size(); i++) {
                    String k = tags.get(i);
                    if (!TextUtils.isEmpty(k) && persona.containsKey(k)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    //判断一个任务中设置的tag是不是有一个不在当前玩家画像中
    private boolean hasAnyNotIn(HashMap<String,Integer> persona,String tag){
        if(TextUtils.isEmpty(tag)){
            return false;// 没有设置这个值的任务直接通过
        }
        if (persona != null && persona.size() > 0) {
            ArrayList<String> tags = splitLowerList(tag);
            if(tags!=null&&tags.size()>0){
                for (int i = 0; i < tags.size(); i++) {
                    String k = tags.get(i);
                    if (!TextUtils.isEmpty(k) && !persona.containsKey(k)) {
                        return true;
                    }
                }
                //都包含返回false
                return false;
            }
            return false;
        }
        return true;
    }

    //判断玩家画像中是否有任何一个tag在任务设置的banTag中
    private boolean hasAnyMatch(HashMap<String,Integer> persona,String tag){
        if(TextUtils.isEmpty(tag)){
            return false;// 没有设置这个值的任务直接通过
        }
        if (persona != null && persona.size() > 0) {
            ArrayList<String> tags = splitLowerList(tag);
            if(tags!=null&&tags.size()>0){
                for (int i = 0; i < tags.size(); i++) {
                    String k = tags.get(i);
                    if (!TextUtils.isEmpty(k) && persona.containsKey(k)) {
                        return true;
                    }
                }
                return false;
            }
        }
        //没有玩家信息，没有匹配返回false
        return false;
    }

    //判断是不是在配置的包名中
    private boolean isPackageNotInWhitelist(String pn, TaskTacticsBean tacticsBean) {
        String pknames = tacticsBean.getPkgnameIn();
        if (TextUtils.isEmpty(pknames)) {
            //没有配置就不过滤
            return false;
        }
        ArrayList<String> tempArr = TaskTools.splitComma(pknames);
        //没有配置或者配置在列表中都展示任务
        return tempArr != null && tempArr.size() > 0 && !tempArr.contains(pn);
    }

    //判断是不是在配置的包名中
    private boolean isPackageInBlacklist(String pn, TaskTacticsBean tacticsBean) {
        String pknames = tacticsBean.getPkgnameOut();
        if (TextUtils.isEmpty(pknames)) {
            //没有配置就不过滤
            return false;
        }
        ArrayList<String> tempArr = TaskTools.splitComma(pknames);
        //配置在列表中就过滤任务
        return tempArr != null && tempArr.size() > 0 && tempArr.contains(pn);
    }

    //按逗号拆分并转成小写
    private ArrayList<String> splitLowerList(String tag) {
        if(TextUtils.isEmpty(tag)){
            return null;
        }
        String[] tags = tag.split(",");
        // A string made only of commas, such as ",", splits into a zero-length array, and this
        // guard turns that case into null.
        if(tags.length<=0){
            return null;
        }
        ArrayList<String> list = new ArrayList<>(tags.length);
        for (String t:tags){
            if (!TextUtils.isEmpty(t)) {
                list.add(t.toLowerCase());
            }
        }
        return list;
    }

}
