/*
 * Banner adapters must also supply the View that displays the banner.
 */
package com.peldera.stgm.nads.ad;

import android.view.View;

public abstract class BannerAdAdapter extends AdAdapter {

    public abstract View getBannerView();

}
