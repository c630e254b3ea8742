/*
 * Provides one shared point to read and write task data in AppStart.cache, for strings, longs and
 * objects. Each call catches only NullPointerException, such as when the cache has not been set
 * yet. In that case the error is logged, a save is dropped, and a query returns its default. Any
 * other exception from the cache reaches the caller.
 */
package com.peldera.stgm.task.model;

import com.peldera.stgm.plugin.AppStart;

public class TaskBaseDataImpl {

    private static final TaskBaseDataImpl instance = new TaskBaseDataImpl();


    private TaskBaseDataImpl(){
    }

    public static TaskBaseDataImpl getInstance(){
        return instance;
    }

    /**
     * @Description: task mode cache data
     * @Params: [key, value]
     */
    public void saveData(String key, String value){
        try {
            AppStart.cache.putString(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String queryData(String key){
        String value = null;
        try {
            value = AppStart.cache.getString(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void saveLongData(String key, long value){
        try {
            AppStart.cache.putLong(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public long queryLongData(String key){
       // 0 is returned both when the cache is unavailable and, where the cache does so, for a
       // missing key. A caller cannot tell either case apart from a stored 0.
       long value = 0L;
        try {
            value = AppStart.cache.getLong(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return value;
    }

    public void saveObject(String key, Object obj){
        try {
            AppStart.cache.putObject(key, obj);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public Object queryObject(String key){
        Object object = null;
        try {
            object = AppStart.cache.getObject(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return object;
    }
}
