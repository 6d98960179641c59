/*
 * Routes IM message contents to typed callbacks and classifies them. dispatchContent is the shared
 * switch. It picks at most one IMDispatcher method from the content's class. For plain image and
 * voice messages it also looks at the extra code, and for custom messages at the domain and
 * subtype pair, parsing the JSON body where a callback needs data. reportSeduceContent here and
 * NotifyMgr both reuse that switch through anonymous dispatchers, so a code added to it reaches
 * both. isSeduceMessage and isCallSignal give yes/no answers over the same codes without calling a
 * dispatcher.
 */
package com.landevik.video.im.manager;

import android.app.Activity;

import com.landevik.video.im.CallMessageHandler;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.im.message.GiftMessage;
import com.landevik.video.im.message.IMDispatcher;
import com.landevik.video.im.message.IMVideoMessage;
import com.landevik.video.im.message.IMVideoStatusMessage;
import com.landevik.video.im.message.IMVoiceMessage;
import com.landevik.video.im.message.ImCustomMessage;
import com.landevik.video.im.message.MatchMessage;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.ui.VideoChatLauncher;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.landevik.video.ui.videochat.CallType;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.DateUtils;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.JsonUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageDispatchHelper {

    /**
     * Calls at most one dispatcher method; null content or an unrecognised class, domain or
     * subtype matches no branch, so nothing is called.
     */
    public static void dispatchContent(MessageContent content, IMDispatcher dispatcher) {
        if (content instanceof TextMessage) {
            dispatcher.textMsg((TextMessage) content);
        } else if (content instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) content;
            // An image whose extra equals the code is reported only through seduceImage with its
            // media URL, never through imageMsg; getMediaUrl must be non-null here.
            if ("7005".equals(imageMessage.getExtra())) {
                dispatcher.seduceImage(imageMessage.getMediaUrl().toString());
            } else {
                dispatcher.imageMsg(imageMessage);
            }
        } else if (content instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) content;
            if ("7004".equals(voiceMessage.getExtra())) {
                dispatcher.seduceVoice(voiceMessage.getUri().toString(), voiceMessage.getDuration());
            } else {
                dispatcher.voiceMsg(voiceMessage);
            }
        } else if (content instanceof BaseCustomMessage) {
            // Domain and subtype are compared with constant.equals, so a null domain or subtype
            // just falls through without throwing.
            BaseCustomMessage msg = (BaseCustomMessage) content;
            String domain = msg.getDomain();
            String subType = msg.getSubType();
            String body = msg.getBody();

            if ("GIFT".equals(domain)) {
                if ("1001".equals(subType)) {
                    GiftMessage giftMessage = JsonUtils.fromJson(body, GiftMessage.class);
                    dispatcher.giftIm(giftMessage);
                }
            } else if ("MATCH".equals(domain)) {
                // The body is parsed before the subtype is checked, so it is parsed even for MATCH
                // subtypes that reach no callback, and the callback may receive null when the body
                // does not parse.
                MatchMessage matchMessage = JsonUtils.fromJson(body, MatchMessage.class);
                if ("2002".equals(subType)) {
                    dispatcher.matchUser(matchMessage);
                } else if ("2001".equals(subType)) {
                    dispatcher.matchBaby(matchMessage);
                }
            } else if ("VIDEO_CHAT".equals(domain)) {
                if ("3001".equals(subType)) {
                    // These four status callbacks receive an empty string rather than body data.
                    dispatcher.videoTimeout("");
                } else if ("3003".equals(subType)) {
                    dispatcher.videoBusy("");
                } else if ("3012".equals(subType)) {
                    dispatcher.videoReject("");
                } else if ("3013".equals(subType)) {
                    dispatcher.videoCancel("");
                } else if ("3014".equals(subType)) {
                    IMVideoStatusMessage videoStatusMessage = JsonUtils.fromJson(body, IMVideoStatusMessage.class);
                    // A body that fails to parse yields the literal "0"; otherwise the stored
                    // duration is turned into display text by DateUtils.formatDuration.
                    dispatcher.videoEnd(videoStatusMessage != null ? DateUtils.formatDuration(videoStatusMessage.getDuration()) : "0");
                }
            } else if ("SEDUCE".equals(domain)) {
                if ("7001".equals(subType)) {
                    IMVideoMessage videoMessage = JsonUtils.fromJson(body, IMVideoMessage.class);
                    // On a parse failure the callback gets an empty string instead of null, so
                    // implementations need not null-check.
                    dispatcher.seduceVideo(videoMessage != null ? videoMessage.getImage() : "");
                } else if ("7002".equals(subType)) {
                    dispatcher.seduceCall();
                } else if ("7005".equals(subType)) {
                    // 自定义图片消息直接传递body
                    dispatcher.seduceImage(body);
                } else if ("7004".equals(subType)) {
                    IMVoiceMessage imVoiceMessage = JsonUtils.fromJson(body, IMVoiceMessage.class);
                    // url and duration fall back to "" and 0 when the body does not parse.
                    dispatcher.seduceVoice(imVoiceMessage != null ? imVoiceMessage.url : "", imVoiceMessage != null ? imVoiceMessage.duration : 0);
                }
            }
        }
    }

    /**
     * Reuses dispatchContent so each seduce form is recognised exactly as elsewhere; text, image,
     * video and voice forms each send one tracking event keyed by userId, while seduceCall may
     * open an incoming call screen. showPush set to true suppresses only that call screen, not the
     * events.
     */
    public static void reportSeduceContent(String userId, MessageContent content, boolean showPush) {
        dispatchContent(content, new IMDispatcher() {
            @Override
            public void textMsg(TextMessage textMessage) {
                // dispatchContent sends every text message to textMsg, so the extra code has to be
                // checked here to count only the marked ones.
                if ("7003".equals(textMessage.getExtra())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ca_baby_id", userId);
                    EventReportKt.trackEvent("", map);
                }
            }

            @Override
            public void seduceImage(String img) {
                Map<String, String> map = new HashMap<>();
                map.put("ca_baby_id", userId);
                EventReportKt.trackEvent("", map);
            }

            @Override
            public void seduceVideo(String url) {
                Map<String, String> map = new HashMap<>();
                map.put("ca_baby_id", userId);
                EventReportKt.trackEvent("", map);
            }

            @Override
            public void seduceCall() {
                // Each guard returns early, and order only affects cost: the call screen opens
                // only when every check passes.
                if (showPush) {
                    return;
                }

                Activity currentActivity = ActivityTracker.getCurrentActivity();
                // The screen is allowed when the user is in the order window or the app is in the
                // foreground; failing both, or already being in the call activity, cancels it.
                boolean allow = UserSession.isInOrderWindow() || ActivityTracker.isAppForeground();
                // 已经在视频通话,不弹来电页面
                if (currentActivity instanceof VideoChatCharmingActivity || !allow) {
                    return;
                }

                // When no config is available the balance check is skipped entirely. Example: with
                // price 100, balance 100 or 150 returns here and balance 99 continues.
                VideoChatConfig config = CommonConfigUtil.getCommonConfig();
                // 余额不低于配置值时不弹来电页面
                if (config != null && UserSession.getBalance() >= config.videoChatPrice) {
                    return;
                }

                // A pending membership purchase also blocks the call screen.
                if (MembershipManager.getInstance().isPendingPurchase()) {
                    return;
                }

                // The final say goes to CallMessageHandler for this call type before anything is
                // launched.
                if (!CallMessageHandler.checkActivityForCall(CallType.BEINGCALL_SEDUCE)) {
                    return;
                }

                // Starts the call screen as an incoming call of type BEINGCALL_SEDUCE from userId.
                VideoChatLauncher.startVideoChat(userId, "", false, false, CallType.BEINGCALL_SEDUCE);
            }

            @Override
            public void seduceVoice(String audioUrl, int duration) {
                Map<String, String> map = new HashMap<>();
                map.put("ca_baby_id", userId);
                EventReportKt.trackEvent("", map);
            }
        });
    }

    /**
     * Null message or null content counts as not seduce.
     */
    public static boolean isSeduceMessage(Message message) {
        if (message == null) {
            return false;
        }

        MessageContent content = message.getContent();
        if (content == null) {
            return false;
        }

        // Plain text, image and voice qualify by their extra code, the custom type by domain and
        // subtype.
        if (content instanceof TextMessage) {
            String extra = ((TextMessage) content).getExtra();
            return "7003".equals(extra);
        } else if (content instanceof ImageMessage) {
            String extra = ((ImageMessage) content).getExtra();
            return "7005".equals(extra);
        } else if (content instanceof VoiceMessage) {
            String extra = ((VoiceMessage) content).getExtra();
            return "7004".equals(extra);
        } else if (content instanceof BaseCustomMessage) {
            BaseCustomMessage msg = (BaseCustomMessage) content;
            String domain = msg.getDomain();
            String subType = msg.getSubType();

            // SEDUCE 7002 is left out here because it is a call, which isCallSignal reports
            // instead.
            if ("SEDUCE".equals(domain)) {
                return "7001".equals(subType) || "7005".equals(subType) || "7004".equals(subType);
            }
        }

        return false;
    }

    /**
     * Only ImCustomMessage instances are examined; any other content, including null, returns
     * false.
     */
    public static boolean isCallSignal(MessageContent message) {
        if (message instanceof ImCustomMessage) {
            BaseCustomMessage msg = (BaseCustomMessage) message;
            String domain = msg.getDomain();
            String subType = msg.getSubType();

            // True only for VIDEO_CHAT 3013 and SEDUCE 7002; every other VIDEO_CHAT subtype and
            // every other domain ends at false.
            if ("VIDEO_CHAT".equals(domain) && "3013".equals(subType)) {
                return true;
            }
            if ("SEDUCE".equals(domain)) {
                return "7002".equals(subType);
            }
        }

        return false;
    }
}
