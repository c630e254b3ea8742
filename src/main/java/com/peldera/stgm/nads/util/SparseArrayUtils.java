/*
 * Null-safe SparseArray checks: a null array has no keys and counts as empty, and indexOfKey is
 * negative for an absent key.
 */
package com.peldera.stgm.nads.util;

import android.util.SparseArray;

public class SparseArrayUtils {

    public static <T> boolean containsKey(SparseArray<T> array, int key) {
        return array != null && array.indexOfKey(key) >= 0;
    }

    public static <T> boolean isEmpty(SparseArray<T> array) {
        return array == null || array.size() == 0;
    }
}
