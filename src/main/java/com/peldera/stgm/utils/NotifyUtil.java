/*
 * Posts system notifications through one NotificationManager and one NotificationCompat.Builder,
 * both set up in the constructor. Each public send method first calls configure to overwrite the
 * shared builder's content, sound and vibration settings, then postNotification builds and posts
 * it. Because the builder is reused, any setting that configure does not reset carries over from
 * the previous call.
 */
package com.peldera.stgm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotifyUtil {
    public static final String PRIMARY_CHANNEL = "default";
    private NotificationManager notificationManager;
    /**
     * A single builder shared by all calls on this instance, so concurrent sends would overwrite
     * each other's settings.
     */
    private NotificationCompat.Builder builder;

    public NotifyUtil(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification needs a channel, so the channel "default" is created
        // and the builder is bound to it; creating a channel that already exists leaves it in
        // place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(context, null);
        }
    }

    private void configure(PendingIntent pending, int smallIcon, Bitmap largeIcon, String ticker, String title, String content, boolean sound, boolean vibrate, boolean ring) {
        builder.setContentIntent(pending);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(smallIcon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // PRIORITY_MAX takes effect before Android O; from O on, the channel's importance applies
        // instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        // Resetting the style drops any BigPictureStyle left on the shared builder by
        // sendMessageBigPic.
        builder.setStyle(null);
        // With sound and vibrate both true, defaults becomes DEFAULT_SOUND | DEFAULT_VIBRATE; with
        // both false it is 0, so no default sound or vibration plays.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
    }

    public void sendMessage(PendingIntent pending, int smallIcon, Bitmap largeIcon, String ticker, String
            title, String content, boolean sound, boolean vibrate, boolean ring) {
        configure(pending, smallIcon, largeIcon, ticker, title, content, sound, vibrate, ring);
        postNotification();
    }

    public void notifyProgress(PendingIntent pending, int smallIcon, Bitmap largeIcon, String ticker, String
            title, String content, boolean sound, boolean vibrate, boolean ring) {
        configure(pending, smallIcon, largeIcon, ticker, title, content, sound, vibrate, ring);
    }

    public void sendMessageBigPic(PendingIntent pending, int smallIcon, Bitmap largeIcon, Bitmap bigPic,
                                  String ticker/*相应内容*/, String title/*标题*/,
                                  String content/*主要消息*/, boolean sound, boolean vibrate, boolean ring) {
        configure(pending, smallIcon, largeIcon, ticker, title, content, sound, vibrate, ring);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.bigPicture(bigPic);
        bigPictureStyle.bigLargeIcon(largeIcon);
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(content);
        // The style is set after configure, because configure resets it to null.
        builder.setStyle(bigPictureStyle);
        postNotification();
    }

    private void postNotification() {
        try {
            // Failures while building or posting are dropped, so the caller gets no sign that
            // nothing was shown.
            Notification notification = builder.build();
            // The ID is the current time in seconds, so two posts within the same second share an
            // ID and the later one replaces the earlier.
            int id = (int) (System.currentTimeMillis() / 1000);
            notificationManager.notify(id, notification);
        } catch (Exception ignored) {
        }
    }

    public void clear() {
        // Cancels every notification this app has posted, not only those from this instance.
        notificationManager.cancelAll();
    }
}
