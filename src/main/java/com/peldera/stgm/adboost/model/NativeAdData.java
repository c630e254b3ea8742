/*
 * Turns one self-promoted campaign into plain fields a game can draw itself, then reports its show
 * and click. setSelfAdData must run first: it fills the public fields and keeps the campaign and
 * ad type, and until then onShow and onClick do nothing. Both events are logged only when
 * SelfConstant.hasDataAgent is set.
 */
package com.peldera.stgm.adboost.model;

import android.content.Context;

import com.peldera.stgm.adboost.SelfConstant;
import com.peldera.stgm.adboost.utils.ActionUtils;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.Constant;

/**
 * 交给游戏自己绘制的原生广告：文字、图标和大图地址；游戏展示时调 onShow，点击时调 onClick
 */
public class NativeAdData {
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public String pkgname;
    private SelfAdData data;
    private String type;

    public void setSelfAdData(SelfAdData data, String type) {
        this.data = data;
        this.type = type;
        if (data != null) {
            // Picks one "l" image at random, so each call may pick a different large image; null
            // when the campaign has none.
            SelfImageInfo image = data.getRandomImageByType("l");
            title = data.title;
            desc = data.sdesc;
            iconUrl = data.iconurl;
            imageUrl = image == null ? null : Constant.getUrlResource(Constant.currentDomain, image.imgurl);
            pkgname = data.pkgname;
            // res is changed on the shared campaign so later show and click events report the same
            // asset: the chosen image path, or the icon path when there is no large image.
            data.res = image == null ? data.icon : image.imgurl;
        }
    }

    public void onShow() {
        if (data != null && SelfConstant.hasDataAgent) {
            EventUtils.event(type, null, "show", data);
        }
    }

    public void onClick(Context context) {
        if (data != null) {
            ActionUtils.gotoAction(context, data, type);
            if (SelfConstant.hasDataAgent) {
                EventUtils.event(type, null, "click", data);
            }
        }
    }
}
