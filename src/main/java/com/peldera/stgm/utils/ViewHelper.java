/*
 * Thin static wrappers that pass scale, translation and rotation values unchanged to the View's
 * own setters.
 */
package com.peldera.stgm.utils;

import android.view.View;

public class ViewHelper {

    public static void setScaleX(View view, float value) {
        // A scale of 1 is natural size. The value multiplies the size around the view's pivot.
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }
}
