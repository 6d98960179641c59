// Stand-in for the IM SDK: a push notification handed to a PushMessageReceiver (read from the
// delivered broadcast's JSON).
package io.rong.push.notification;

import io.rong.push.RongPushClient;

public class PushNotificationMessage {
    private RongPushClient.ConversationType conversationType;
    private String extra;

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getExtra() {
        return extra;
    }
}
