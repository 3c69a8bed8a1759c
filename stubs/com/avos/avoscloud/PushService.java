/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): push settings. There is no push
 * server in the in-process backend, so nothing arrives; setDefaultChannelId creates the Android notification
 * channel pushes would use and both settings are kept. */
package com.avos.avoscloud;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class PushService {
    private static volatile String defaultChannelId;
    private static volatile Class<? extends Activity> defaultPushCallback;

    public static void setDefaultChannelId(Context context, String channelId) {
        defaultChannelId = channelId;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(channelId) == null) {
                nm.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /** The activity a push would open, with its payload JSON in the extra "com.avoscloud.Data". */
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
