/*
 * Reads a public static String field, chosen by class name and field name, through reflection and
 * gives null on any failure.
 */
package com.peldera.stgm.utils;

import java.lang.reflect.Field;

public final class MiscUtils {
    public static String getStringFieldValue(String className, String fieldName) {
        try {
            Class<?> c = Class.forName(className);
            Field f = c.getField(fieldName);
            // For a static field the object passed to get is ignored; a value that is not a String
            // fails the cast and also gives null.
            return (String) f.get(c);
        } catch (Exception ignored) {
        }
        return null;
    }

}
