/*
 * Persists one Java-serialized object per key as a file named after the key inside a directory.
 * putObject writes to a "<key>.tmp" file first and then renames it onto the real file. getObject
 * deserializes that file again. The typed getters convert what was read, and fall back to null, 0
 * or false when the file is missing, unreadable or of another type. The two core methods are
 * synchronized on the instance.
 */
package com.peldera.stgm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 持久化键值缓存：每个键一个文件，值以 Java 序列化保存；线程安全
 */
public class ACache {
    private final File dir;

    public ACache(File dir) {
        this.dir = dir;
        // The directory is created on construction if needed. The result of mkdirs is not checked.
        dir.mkdirs();
    }

    public synchronized void putObject(String key, Object value) {
        File file = new File(dir, key);
        // A null value deletes the key's file. SDiskCache.remove relies on this.
        if (value == null) {
            file.delete();
            return;
        }
        File temp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(value);
        } catch (Exception e) {
            // If serialization fails, the real file is left as it was and nothing is renamed.
            DLog.e("ACache put " + key, e);
            return;
        }
        temp.renameTo(file);
    }

    public synchronized Object getObject(String key) {
        File file = new File(dir, key);
        // A missing key reads as null, not as an error.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // A corrupt or incompatible file is logged and read as null.
            DLog.e("ACache get " + key, e);
            return null;
        }
    }

    public void putString(String key, String value) {
        putObject(key, value);
    }

    public void put(String key, String value) {
        putObject(key, value);
    }

    public String getString(String key) {
        Object value = getObject(key);
        // Any stored object comes back in string form. Example: a stored Long 5 reads as "5".
        return value == null ? null : String.valueOf(value);
    }

    public void putLong(String key, long value) {
        putObject(key, value);
    }

    public long getLong(String key) {
        Object value = getObject(key);
        // Any Number is accepted, so a value written with putInt reads back through getLong. A
        // stored String "5" gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void putInt(String key, int value) {
        putObject(key, value);
    }

    public int getInt(String key) {
        Object value = getObject(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        // Only a stored Boolean TRUE counts. A stored string "true" gives false.
        return Boolean.TRUE.equals(getObject(key));
    }
}
