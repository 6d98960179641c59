// Stand-in for the IM SDK: the receiver an app extends to filter push notifications. A push is
// delivered to it as a broadcast (the app's manifest names the io.rong.push.intent.* actions) with
// the extras "pushType" (a PushType name) and "message" (the PushNotificationMessage as JSON), or
// "action" and "resultCode" for a push channel's state. An arrived push the app leaves unhandled
// is shown as the SDK's own notification (RongPushClient).
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushType pushType = PushType.valueOf(intent.getStringExtra("pushType"));
        PushNotificationMessage message = new Gson().fromJson(intent.getStringExtra("message"), PushNotificationMessage.class);
        switch (String.valueOf(intent.getAction())) {
            case "io.rong.push.intent.MESSAGE_ARRIVED":
                if (!onNotificationMessageArrived(context, pushType, message)) {
                    RongPushClient.showPushNotification(context, message);
                }
                break;
            case "io.rong.push.intent.MESSAGE_CLICKED":
                onNotificationMessageClicked(context, pushType, message);
                break;
            case "io.rong.push.intent.THIRD_PARTY_PUSH_STATE":
                onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
                break;
            default:
                break;
        }
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}
