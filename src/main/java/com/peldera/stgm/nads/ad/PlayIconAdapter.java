/*
 * Play-icon adapters get show and hide hooks that take the host Activity; both do nothing unless
 * overridden.
 */
package com.peldera.stgm.nads.ad;

import android.app.Activity;

public abstract class PlayIconAdapter extends  AdAdapter{

    public void show(Activity activity, int width, int height, int xPos, int yPos, int offerIconMargin, int closeIconMargin, int textOffset,String page){

    }

    public void hidePlayIconAd(Activity activity) {

    }
}
