// Stand-in for the IM SDK's push client: shows the SDK's own notification for a push the app's
// PushMessageReceiver left unhandled (a tap opens rong://<package>/push_message?extra=..., the
// SDK's landing intent) and clears those notifications.
package io.rong.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import io.rong.push.notification.PushNotificationMessage;

public class RongPushClient {
    private static final String TAG = "rong_push";

    public enum ConversationType {
        /**
         * The SDK's push ConversationType has more kinds than these two, so other names fail here.
         */
        PRIVATE, PUSH_SERVICE
    }

    public static void clearAllPushServiceNotifications(Context context) {
        manager(context).cancel(TAG, 0);
    }

    /** Stand-in only: the SDK's notification for an unhandled push. */
    public static void showPushNotification(Context context, PushNotificationMessage message) {
        Uri landing = new Uri.Builder().scheme("rong").authority(context.getPackageName()).path("push_message")
                .appendQueryParameter("extra", message.getExtra() == null ? "" : message.getExtra()).build();
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, landing), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(new NotificationChannel(TAG, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager(context).notify(TAG, 0, new NotificationCompat.Builder(context, TAG)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(tap).setAutoCancel(true).build());
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
