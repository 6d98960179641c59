/*
 * Shows a custom system notification for incoming IM messages while the app is in the background,
 * and opens the matching conversation when it is tapped. notifyNewMessage filters the message,
 * resolves the sender id, loads the sender's profile and avatar, then calls showNotification.
 * showNotification builds a RemoteViews body from the message through
 * MessageDispatchHelper.dispatchContent, so the notification text follows the same code routing as
 * the rest of the IM layer. The notification's PendingIntent carries the Message back to
 * NotifyBroadcastReceiver, which looks up or creates the conversation and starts
 * ConversationCharmingActivity. The numeric target id is used as both notification id and request
 * code, so at most one notification per target is shown at a time.
 */
package com.landevik.video.im.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.greendao.ConversationEntity;
import com.landevik.video.greendao.UserInfoLoader;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.im.message.ConversationMessage;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.im.message.GiftMessage;
import com.landevik.video.im.message.IMDispatcher;
import com.landevik.video.im.message.MatchMessage;
import com.landevik.video.im.image.ImageLoader;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.ScreenUtil;
import com.landevik.video.utils.ActivityTracker;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMgr {
    /**
     * notifyId must be the integer form of the target id to cancel what showNotification posted.
     */
    public static void cancelNotification(int notifyId) {
        NotificationManager manager = (NotificationManager) MeetCharmingApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notifyId);
    }

    private static void createNotificationChannel(NotificationManager notificationManager, String channelId) {
        // Channels exist only from Android O; the id here must equal the one passed to the
        // builder, or the notification is not shown on those versions. Creating an existing
        // channel again leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(channelId, "DN_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * The placeholder used when the sender's avatar or profile cannot be loaded; baby users get
     * the male icon, everyone else the female one.
     */
    private static Bitmap getDefaultAvatar() {
        int avatar = UserSession.isBabyUser() ?
                R.drawable.meet_default_header_icon_male : R.drawable.meet_default_header_icon_female;
        return BitmapFactory.decodeResource(MeetCharmingApp.getInstance().getResources(), avatar);
    }

    private static void showNotification(Message message, String nickName, Bitmap bitmap) {
        Intent intent = new Intent(MeetCharmingApp.getInstance(), NotifyBroadcastReceiver.class);
        // The whole Message is stored as a parcelable extra and read back under the same key by
        // NotifyBroadcastReceiver.
        intent.putExtra("NotifyMgr", message);

        // The target id doubles as request code; together with FLAG_UPDATE_CURRENT, a newer
        // message for the same target replaces the extras of the earlier intent. getTargetId must
        // parse as an int, or parseInt throws NumberFormatException.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MeetCharmingApp.getInstance(),
                Integer.parseInt(message.getTargetId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MeetCharmingApp.getInstance(), "DN_CHANNEL_ID");
        builder.setContent(buildNotifyViews(message, nickName, bitmap));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setAutoCancel(true);
        // VISIBILITY_SECRET hides the notification from the lock screen, and DEFAULT_ALL applies
        // the default sound, vibration and lights.
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        NotificationManager manager = (NotificationManager) MeetCharmingApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The channel is ensured before notify so the post on Android O and later has a channel to
        // go to.
        createNotificationChannel(manager, "DN_CHANNEL_ID");
        String targetId = message.getTargetId();
        // Using the target id as notification id means a second message from the same target
        // updates the existing notification instead of adding one.
        manager.notify(Integer.parseInt(targetId), notification);
    }

    /**
     * Every non-custom content passes, including null content, since null falls into the else
     * branch.
     */
    private static boolean shouldShowNotification(Message message) {
        MessageContent content = message.getContent();
        // Custom messages pass only for the listed domain and subtype pairs; SEDUCE 7004 and 7005,
        // although dispatched elsewhere, return false and get no notification.
        if (content instanceof BaseCustomMessage) {
            BaseCustomMessage msg = (BaseCustomMessage) content;
            String domain = msg.getDomain();
            String subType = msg.getSubType();
            if ("GIFT".equals(domain)) {
                if ("1001".equals(subType)) {
                    return true;
                }
            } else if ("MATCH".equals(domain)) {
                if ("2002".equals(subType)) {
                    return true;
                }
                if ("2001".equals(subType)) {
                    return true;
                }
            } else if ("VIDEO_CHAT".equals(domain)) {
                if ("3001".equals(subType)) {
                    return true;
                }
                if ("3003".equals(subType)) {
                    return true;
                }
                if ("3012".equals(subType)) {
                    return true;
                }
                if ("3013".equals(subType)) {
                    return true;
                }
                if ("3014".equals(subType)) {
                    return true;
                }
            }
            if ("SEDUCE".equals(domain)) {
                if ("7001".equals(subType)) {
                    return true;
                }
                if ("7002".equals(subType)) {
                    return true;
                }
            }
        } else {
            // Plain text, image and voice messages always produce a notification.
            return true;
        }
        return false;
    }

    /**
     * The title comes from nickName, the icon from bitmap, and the content line from whichever
     * dispatcher callback dispatchContent picks; content it does not route leaves the layout's
     * default text.
     */
    private static RemoteViews buildNotifyViews(Message message, String nickName, Bitmap bitmap) {
        // The package name given to RemoteViews has to be the one that owns notify_im_layout, or
        // the system cannot inflate it.
        RemoteViews remoteViews = new RemoteViews("com.video.charming", R.layout.notify_im_layout);
        MessageContent content = message.getContent();
        remoteViews.setImageViewBitmap(R.id.im_notify_icon, bitmap);
        remoteViews.setTextViewText(R.id.im_notify_title, nickName);
        // Most callbacks map to a fixed string resource; text and videoEnd show message data
        // directly.
        MessageDispatchHelper.dispatchContent(content, new IMDispatcher() {
            @Override
            public void voiceMsg(VoiceMessage voiceMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_auto_str));
            }

            @Override
            public void imageMsg(ImageMessage imageMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_img_str));
            }

            @Override
            public void textMsg(TextMessage textMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content, textMessage.getContent());
            }

            @Override
            public void matchUser(MatchMessage matchMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_match_str));
            }

            @Override
            public void matchBaby(MatchMessage matchMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_match_str));
            }

            @Override
            public void giftIm(GiftMessage giftMessage) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_gift_str));
            }

            @Override
            public void videoTimeout(String text) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_time_out_str));
            }

            @Override
            public void videoBusy(String text) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_conversation_busy));
            }

            @Override
            public void videoReject(String text) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_conversation_reject));
            }

            @Override
            public void videoCancel(String text) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_video_status_str));
            }

            @Override
            public void videoEnd(String duration) {
                // duration is the formatted length, or "0" when the body did not parse.
                remoteViews.setTextViewText(R.id.im_notify_content, duration);
            }

            @Override
            public void seduceCall() {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_video_status_str));
            }

            @Override
            public void seduceImage(String img) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_img_str));
            }

            @Override
            public void seduceVideo(String url) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_video_str));
            }

            @Override
            public void seduceVoice(String audioUrl, int duration) {
                remoteViews.setTextViewText(R.id.im_notify_content,
                        MeetCharmingApp.getInstance().getString(R.string.meet_notify_auto_str));
            }
        });

        return remoteViews;
    }

    /**
     * Prefers the message's sender id, falling back to the "userId" field of a custom message
     * body. The result may still be null or empty for non-custom content, or when the body does
     * not parse.
     */
    private static String resolveSenderId(Message message) {
        String senderUserId = message.getSenderUserId();
        // "-1" counts as no sender, so it is cleared to force the body lookup below.
        if (TextUtils.equals(senderUserId, "-1")) {
            senderUserId = "";
        }
        if (TextUtils.isEmpty(senderUserId)) {
            // 没有senderUserId,需要在custom消息中查找
            if (message.getContent() instanceof BaseCustomMessage) {
                try {
                    BaseCustomMessage customMessage = (BaseCustomMessage) message.getContent();
                    // optString returns an empty string when "userId" is absent, so a body without
                    // it still yields "".
                    JSONObject jsonObject = new JSONObject(customMessage.mBody);
                    senderUserId = jsonObject.optString("userId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return senderUserId;
    }

    /**
     * Returns without notifying unless the user is in the order window, the app is in the
     * background, the message is non-null and the filter accepts it. A notification is then shown
     * once loading ends, whichever way it ends.
     */
    public static void notifyNewMessage(Message message) {
        if (!UserSession.isInOrderWindow()) {
            return;
        }

        // A foreground app shows messages in its own UI, so no system notification is posted.
        if (ActivityTracker.isAppForeground()) {
            return;
        }

        if (message == null) {
            return;
        }

        if (!shouldShowNotification(message)) {
            return;
        }

        // Both outcomes of the profile load end in a notification: on success with the profile
        // title and either the loaded or the default avatar, and on failure with an empty title.
        UserInfoLoader.load(resolveSenderId(message), true, new UserInfoLoader.LoadCallback() {
            @Override
            public void onSuccess(ConversationEntity conversationEntity) {
                // The avatar is requested at 40 dp square, converted to pixels for the current
                // screen.
                int avatarWidth = ScreenUtil.dpToPxInt(40);
                ImageLoader.Companion.loadBitmapSized(conversationEntity.getAvatarUrl(),
                        MeetCharmingApp.getInstance(), avatarWidth, avatarWidth, (bitmap) -> {
                    showNotification(message, conversationEntity.getTitle(), bitmap);
                    return null;
                }, () -> {
                    // When the avatar image cannot be loaded, the profile title is kept and only
                    // the picture is replaced by the default.
                    showNotification(message, conversationEntity.getTitle(), getDefaultAvatar());
                    return null;
                });
            }

            @Override
            public void onFailure() {
                // Without a profile, the notification has no title and shows the default avatar.
                showNotification(message, "", getDefaultAvatar());
            }
        });
    }

    /**
     * Handles taps on the notification: it reads the Message that showNotification stored and
     * opens its conversation once the IM client returns it.
     */
    public static class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read with the same key showNotification used in putExtra.
            Message message = intent.getParcelableExtra("NotifyMgr");

            RongIMClient.getInstance().getConversation(message.getConversationType(), message.getTargetId(), new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // A conversation that does not exist locally yet is built from the message's
                    // type and target id so the screen can still open.
                    if (conversation == null) {
                        conversation = Conversation.obtain(
                                message.getConversationType(),
                                message.getTargetId(),
                                "NotifyMgr");
                    }

                    // The conversation is wrapped in ConversationMessage and passed with the same
                    // string used as the extra key.
                    ConversationCharmingActivity.openConversation(context, new ConversationMessage(conversation), "NotifyMgr");
                }

                // On a lookup error nothing is opened and the tap has no visible effect.
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }
}
