/*
 * Wraps one process-wide SDiskCache that init must set before use; until then reads return null
 * and removes do nothing. Writes run later as EventTask tasks, while reads and removes run on the
 * caller's thread.
 */
package com.peldera.stgm.data.utils;

import android.content.Context;

import com.peldera.stgm.data.statistics.EventTask;
import com.peldera.stgm.utils.SDiskCache;

import java.io.Serializable;

public class CacheManager {

    private static SDiskCache diskCache = null;

    public static synchronized void init(Context context) {
        if (diskCache == null) {
            // Passes the application context rather than the caller's, and only the first call
            // creates the cache.
            diskCache = SDiskCache.get(context.getApplicationContext());
        }
    }

    public static void saveAsync(final String key, final Serializable value) {
        EventTask.submitTask(new Runnable() {
            @Override
            public void run() {
                diskCache.put(key, value);
            }
        });
    }

    public static Object getCache(String key) {
        if (diskCache == null) {
            return null;
        }
        return diskCache.getAsObject(key);
    }

    public static void clearCache(String key) {
        if (diskCache == null) {
            return;
        }
        diskCache.remove(key);
    }

}
