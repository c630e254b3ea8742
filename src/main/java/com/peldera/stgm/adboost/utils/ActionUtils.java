/*
 * Opens the target of a clicked campaign, choosing between launching the app, a view intent for
 * its link, or the store page.
 */
package com.peldera.stgm.adboost.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.DLog;

/**
 * 点击自有广告：打开活动的地址，已安装的应用直接打开，否则去商店页（没有商店应用时去网页）
 */
public class ActionUtils {
    public static void gotoAction(Context context, SelfAdData data, String adType) {
        // Falls back to the application context when none is given.
        Context ctx = context != null ? context : AppStart.mApp;
        // Only without a link is the installed app launched; getLaunchIntentForPackage gives null
        // when the app is missing or has no launcher, which leads to the market intent below.
        Intent intent = TextUtils.isEmpty(data.link) ? ctx.getPackageManager().getLaunchIntentForPackage(data.pkgname) : null;
        if (intent == null) {
            intent = view(TextUtils.isEmpty(data.link) ? "market://details?id=" + data.pkgname : data.link, ctx);
        }
        if (DLog.isDebug()) {
            DLog.d("adboost", adType, null, "goto " + intent.getData() + " " + data.pkgname);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ctx.startActivity(view("https://play.google.com/store/apps/details?id=" + data.pkgname, ctx));
        }
    }

    private static Intent view(String url, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
