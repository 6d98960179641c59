// Stand-in for the IM SDK's push client. Inert: there is no push server here, so no push
// notification is ever shown and there is none to clear.
package io.rong.push;

import android.content.Context;

public class RongPushClient {
    public enum ConversationType {
        PRIVATE, PUSH_SERVICE
    }

    public static void clearAllPushServiceNotifications(Context context) {
    }
}
