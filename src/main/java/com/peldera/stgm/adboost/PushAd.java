/*
 * Singleton that sends at most one promotion notification per call, rotating through push
 * campaigns. showOptPush returns early when push is off, no campaign is left, or too little time
 * has passed since the last push. Otherwise it builds a launcher intent, posts the notification
 * with a cached icon image, and saves the time and next index in AppStart.cache before logging a
 * push event.
 */
package com.peldera.stgm.adboost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.peldera.stgm.adboost.model.DataAdapter;
import com.peldera.stgm.adboost.model.OptionPush;
import com.peldera.stgm.adboost.model.SelfAdData;
import com.peldera.stgm.adboost.utils.EventUtils;
import com.peldera.stgm.plugin.AppStart;
import com.peldera.stgm.utils.ImgLoader;
import com.peldera.stgm.utils.NotifyUtil;

import java.util.List;

/**
 * 选择性推送：推送活动轮流发通知（两次至少相隔 OptionPush.gap 秒），点开游戏（带 push_intent_click、push_time）
 */
public class PushAd {
    private PushAd() {
    }

    public static PushAd getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final PushAd instance = new PushAd();
    }

    public void showOptPush(Context context) {
        long now = System.currentTimeMillis();
        List<SelfAdData> list = DataAdapter.getSelfAdData("push");
        // gap is in seconds, e.g. a gap of 3600 blocks another push for one hour after the last
        // one.
        if (!SelfConstant.pushEnable || list.isEmpty()
                || now - AppStart.cache.getLong(SelfConstant.APP_LAST_OPT_PUSH_TIME) < OptionPush.getInstance().gap * 1000L) {
            return;
        }
        // The modulo keeps the index valid when the list shrinks, e.g. a stored 5 with 3 campaigns
        // picks index 2.
        int index = AppStart.cache.getInt(SelfConstant.APP_LAST_OPT_PUSH_INDEX) % list.size();
        SelfAdData data = list.get(index);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("push_intent_click", true).putExtra("push_time", now);
        // The request code comes from the current time, so it differs per push and
        // FLAG_UPDATE_CURRENT does not rewrite an earlier push's extras.
        PendingIntent pending = PendingIntent.getActivity(context, (int) now, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to the system default icon when the app declares none (0).
        int icon = context.getApplicationInfo().icon;
        new NotifyUtil(context).sendMessage(pending, icon != 0 ? icon : android.R.drawable.sym_def_app_icon,
                ImgLoader.getInstance().getCache(data.iconurl), data.title, data.title, data.sdesc, true, false, false);
        AppStart.cache.putLong(SelfConstant.APP_LAST_OPT_PUSH_TIME, now);
        // Stores index + 1 without reducing it; the modulo on the next call wraps it.
        AppStart.cache.putInt(SelfConstant.APP_LAST_OPT_PUSH_INDEX, index + 1);
        EventUtils.eventPush(1);
    }
}
