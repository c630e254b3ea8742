/*
 * Native adapters draw their ad inside a RelativeLayout sized to a 320x250 dp design box. The box
 * size is worked out once from the display density and shared by every native adapter through
 * static fields. show binds the ad, scales the box uniformly to fit the requested area, and then
 * translates it into place. For screenDirection 3 or 5 it also rotates the box.
 */
package com.peldera.stgm.nads.ad;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.peldera.stgm.ads.common.AdSize;
import com.peldera.stgm.ads.common.Constant;
import com.peldera.stgm.ads.model.AdBase;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.ViewHelper;

public abstract class NativeAdAdapter extends AdAdapter {
    protected static int designWidth = 0;
    protected static int designHeight = 0;
    public RelativeLayout adLayout;

    @Override
    public void loadAd(AdBase adData) {
        // The base load runs first. The design size and adLayout are prepared afterwards even when
        // the base call returns early for a busy or invalid load.
        super.loadAd(adData);
        // Computed only on the first call, from real metrics on API 17 and up. A density of 3.0
        // gives 960x750 px. If no WindowManager is available, the method returns before adLayout
        // is created.
        if (designWidth == 0 && designHeight == 0) {
            Context context = AppStart.mApp;
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return;
            }
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
            } else {
                display.getMetrics(metrics);
            }

            designWidth = (int) (320 * metrics.density);
            designHeight = (int) (250 * metrics.density);
        }


        // Created once per adapter and reused on later loads.
        if (adLayout == null) {
            adLayout = new RelativeLayout(AppStart.mApp);

            android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(designWidth,
                    designHeight);
            adLayout.setLayoutParams(layoutParams);
            adLayout.setBackgroundColor(Constant.nativeBackgroundColor);

        }
    }


    public abstract void bindView(String page);

    /**
     * A width or height of -1 means the full screen dimension; the two dimensions are swapped when
     * screenDirection is not 0. An xPos or yPos of -1 centres the area on the screen.
     */
    public void show(final int width, final int height, final int xPos, final int yPos, String page) {
        bindView(page);
        int realWidth = width;
        int realHeight = height;
        if (Constant.screenDirection == 0) {
            if (realWidth == -1) {
                realWidth = AdSize.getWidthPixels();
            }
            if (realHeight == -1) {
                realHeight = AdSize.getHeightPixels();
            }
        } else {
            if (realWidth == -1) {
                realWidth = AdSize.getHeightPixels();
            }
            if (realHeight == -1) {
                realHeight = AdSize.getWidthPixels();
            }
        }

        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        layoutParams.width = designWidth;
        layoutParams.height = designHeight;

        float scale;
        float widthHeightRadio = designWidth*1.0f/(designHeight*1.0f);
        // Picks the largest scale that keeps the design aspect ratio inside the area. With a
        // 960x750 design (ratio 1.28) and a 1080x1920 area (ratio 0.5625), 1.28 is not below
        // 0.5625, so scale = 1080/960 = 1.125.
        scale = widthHeightRadio < (realWidth*1.0f)/(realHeight*1.0f)? (realHeight*1.0f)/designHeight : (realWidth*1.0f)/designWidth;
        ViewHelper.setScaleX(adLayout, scale);
        ViewHelper.setScaleY(adLayout, scale);
        // The scaled size is 1080x843.75 in that example. xPosAddition = 0 and yPosAddition =
        // (1920-843.75)/2 = 538.125, which centre the scaled box in the area. widthSubtraction =
        // 60 and heightSubtraction = 46.875 are half the growth, offsetting a scale made about the
        // view centre.
        float widthAddition = designWidth*scale;
        float heightAddition = designHeight*scale;
        float xPosAddition = (realWidth - widthAddition)/2.0f;
        float yPosAddition = (realHeight - heightAddition)/2.0f;
        float widthSubtraction = (widthAddition- designWidth)/2.0f;
        float heightSubtraction = (heightAddition- designHeight)/2.0f;

        // 按屏幕方向平移，横屏时旋转视图
        switch (Constant.screenDirection) {
            // Values of screenDirection other than 0, 3 and 5 leave the layout scaled but neither
            // moved nor rotated.
            case 0: {
                int left = xPos == -1 ? (AdSize.getWidthPixels() - realWidth) / 2 : xPos;
                int top = yPos == -1 ? (AdSize.getHeightPixels() - realHeight) / 2 : yPos;
                ViewHelper.setTranslationX(adLayout, left + xPosAddition + widthSubtraction);
                ViewHelper.setTranslationY(adLayout, -(top + yPosAddition + heightSubtraction));
                break;
            }
            case 3: {
                // A rotation about the centre swaps the box's extents. Half the difference between
                // design width and height realigns it, and the x and y offsets trade axes. Here an
                // explicit xPos is measured from the far edge of the screen height.
                float rotateOffset = (designWidth - designHeight) / 2.0f;
                int left = xPos == -1 ? (AdSize.getHeightPixels() - realWidth) / 2 : AdSize.getHeightPixels() - realWidth - xPos;
                int top = yPos == -1 ? (AdSize.getWidthPixels() - realHeight) / 2 : yPos;
                ViewHelper.setTranslationX(adLayout, top + yPosAddition + heightSubtraction - rotateOffset);
                ViewHelper.setTranslationY(adLayout, -(left + xPosAddition + widthSubtraction + rotateOffset));
                ViewHelper.setRotation(adLayout, 90f);
                break;
            }
            case 5: {
                float rotateOffset = (designWidth - designHeight) / 2.0f;
                int left = xPos == -1 ? (AdSize.getHeightPixels() - realWidth) / 2 : xPos;
                // For -90 degrees it is yPos that is measured from the far edge, against the
                // screen width.
                int top = yPos == -1 ? (AdSize.getWidthPixels() - realHeight) / 2 : AdSize.getWidthPixels() - realHeight - yPos;
                ViewHelper.setTranslationX(adLayout, top + yPosAddition + heightSubtraction - rotateOffset);
                ViewHelper.setTranslationY(adLayout, -(left + xPosAddition + widthSubtraction + rotateOffset));
                ViewHelper.setRotation(adLayout, -90f);
                break;
            }
        }

    }

    /**
     * Stays null until loadAd has built the layout.
     */
    public View getNativeView() {
        return adLayout;
    }
}
