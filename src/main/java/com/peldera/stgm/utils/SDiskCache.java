/*
 * Stores statistics in an ACache rooted at the app's "sdiskcache" files directory.
 */
package com.peldera.stgm.utils;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

/**
 * 统计数据的磁盘缓存，与 ACache 同一存储方式，另一目录
 */
public class SDiskCache extends ACache {

    private SDiskCache(File dir) {
        super(dir);
    }

    public static SDiskCache get(Context context) {
        // Each call builds a new instance over the same directory. ACache's locks belong to each
        // instance, so separate instances do not lock each other out.
        return new SDiskCache(new File(context.getFilesDir(), "sdiskcache"));
    }

    public void put(String key, Serializable value) {
        putObject(key, value);
    }

    public Object getAsObject(String key) {
        return getObject(key);
    }

    public void remove(String key) {
        putObject(key, null);
    }
}
