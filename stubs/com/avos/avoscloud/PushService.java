/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): push settings. There is no push
 * server in the in-process backend. setDefaultChannelId creates the Android notification channel pushes use;
 * both settings are kept in the app's SharedPreferences "avoscloud-push", since a push may arrive after the app
 * that set them has gone. A push is handed in with receivePush (stand-in only, e.g. from a test): it is shown as
 * the SDK shows one, a notification whose tap opens the default push callback with the payload JSON in the extra
 * "com.avoscloud.Data". */
package com.avos.avoscloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class PushService {
    private static final AtomicInteger notificationIds = new AtomicInteger();

    private static SharedPreferences settings(Context context) {
        return context.getApplicationContext().getSharedPreferences("avoscloud-push", Context.MODE_PRIVATE);
    }

    public static void setDefaultChannelId(Context context, String channelId) {
        settings(context).edit().putString("channel", channelId).apply();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(channelId) == null) {
                nm.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /** The activity a push opens, with its payload JSON in the extra "com.avoscloud.Data". */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        settings(context).edit().putString("callback", cls == null ? null : cls.getName()).apply();
    }

    /** Stand-in only: a push with this payload arrives; false when no push callback is set (nothing is shown). */
    public static boolean receivePush(Context context, String data) {
        String callback = settings(context).getString("callback", null);
        if (callback == null) {
            return false;
        }
        JSONObject payload = JSON.parseObject(data);
        Intent open = new Intent().setClassName(context, callback).putExtra("com.avoscloud.Data", data)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = notificationIds.incrementAndGet();
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(context, settings(context).getString("channel", "default"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(payload.getString("title"))
                .setContentText(payload.getString("alert"))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
        return true;
    }
}
