/*
 * Filters push notifications from the RongCloud push SDK through the value that
 * onNotificationMessageArrived returns, and logs push events. Only push-service messages can get
 * false. That happens when the app is in the background with no call or video chat running, or
 * when it is in the foreground and the payload's nested message has domain ORDER. Every other case
 * returns true.
 */
package com.landevik.video.im;

import android.content.Context;
import android.text.TextUtils;

import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.LogUtils;
import com.google.gson.Gson;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;

public class CharmingPushMessageReceiver extends PushMessageReceiver {

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        LogUtils.d("RongIMPush", "onNotificationMessageArrived -> pushType = " + pushType.getName()
                + " , message = " + new Gson().toJson(pushNotificationMessage));
        if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PUSH_SERVICE) {
            // A call in progress or a video chat screen on top returns true before the foreground
            // and payload checks run.
            if (CallMessageHandler.getCalling() || isInVideoChat()) {
                return true;
            }
            if (ActivityTracker.isAppInForeground()) {
                // detect order message
                String extra = pushNotificationMessage.getExtra();
                try {
                    if (!TextUtils.isEmpty(extra)) {
                        JSONObject jsonObject = new JSONObject(extra);
                        if ("ORDER".equals(new JSONObject(jsonObject.optString("message", "")).optString("domain"))) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        super.onThirdPartyPushState(pushType, action, resultCode);
        LogUtils.d("RongIMPush", "onThirdPartyPushState -> pushType = " + pushType.getName()
                + " , action = " + action + " , resultCode = " + resultCode);
    }

    /**
     * Only the topmost tracked activity is checked, so a video chat screen lower in the stack does
     * not count.
     */
    private boolean isInVideoChat() {
        return ActivityTracker.getTopActivity() instanceof VideoChatCharmingActivity;
    }
}
