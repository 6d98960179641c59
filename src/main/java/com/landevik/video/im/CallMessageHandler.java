/*
 * Turns custom VIDEO_CHAT messages into call screens once registerVideoChatListener has added its
 * listener. Subtype 3010 goes to handleCallInvite, 5104 to showCallingGuide and 5201 to
 * showFakeVideo. Each path parses the peer from the message's JSON body into a PeerInfo and ends
 * in launchCallScreen. launchCallScreen first lets checkActivityForCall finish or keep the current
 * call screen, brings the main activity up when the app is in the background, and then starts the
 * screen for the call type. The static rushing flag, set from outside, silences all three paths,
 * and cancelUncanceledCall separately cancels a chat id left in preferences.
 */
package com.landevik.video.im;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.ChatApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.VideoChatLauncher;
import com.landevik.video.ui.videochat.CallType;
import com.landevik.video.ui.videochat.FakeVideoCharmingActivity;
import com.landevik.video.ui.videochat.PeerInfo;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.landevik.video.ui.videochat.VideoChatTracker;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.webcontext.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessageHandler {
    private static boolean calling;
    /**
     * While true, each of the three message handlers returns at once, before parsing or reporting
     * anything.
     */
    private static boolean rushing;

    /**
     * Parses the invite, reports that it was received, then shows it only while the user is in the
     * order window or the app is in the foreground; each refusal is reported with its own reason
     * code. If the body is not valid JSON, chatId and peerInfo stay null and userId stays 0, so
     * receipt is still reported and the call later ends in a not-shown report.
     */
    private static void handleCallInvite(BaseCustomMessage message) {
        if (getRushing()) {
            return;
        }
        String chatId = null;
        long userId = 0;
        PeerInfo peerInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(message.mBody);
            // Missing keys do not throw: optString gives an empty string and optLong or optInt
            // give 0, so only a body that is not valid JSON reaches the catch.
            chatId = jsonObject.optString("chatId");
            userId = jsonObject.optLong("userId");
            String nickname = jsonObject.optString("nickname");
            String avatar = jsonObject.optString("avatar");
            int sex = jsonObject.optInt("gender");
            String country = jsonObject.optString("country");
            int age = jsonObject.optInt("age");
            // Verification is not read from the body; every peer built here is marked verified.
            boolean verify = true;
            peerInfo = new PeerInfo(userId, nickname, avatar, sex, country, age, verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        VideoChatTracker.reportCallReceived(message.isOffline, chatId, userId);
        if (UserSession.isInOrderWindow() || ActivityTracker.isAppForeground()) {
            if (canStartCall()) {
                showIncomingCall(message.isOffline, chatId, peerInfo);
            } else {
                VideoChatTracker.reportCallNoShow(chatId, userId, "ca_calling_or_rushing");
            }
        } else {
            VideoChatTracker.reportCallNoShow(chatId, userId, "ca_quiettime");
        }
    }

    private static void showIncomingCall(boolean isOffline, String chatId, PeerInfo peerInfo) {
        // An empty chatId covers both a missing key (empty string) and a parse failure (null); in
        // either case, or with no peer, the call is reported as not shown with reason ca_other and
        // userId 0 when there is no peer.
        if (TextUtils.isEmpty(chatId) || null == peerInfo) {
            VideoChatTracker.reportCallNoShow(chatId,
                    peerInfo != null ? peerInfo.userId : 0, "ca_other");
            return;
        }
        if (isOffline) {
            // offline calls are validated with the server after a short delay
            Runnable task = new BeingCallTask(chatId, peerInfo);
            // After 2500 ms, BeingCallTask asks the server to validate the chat, and only a true
            // result opens the screen; online invites skip this and open immediately.
            ThreadUtils.postMainDelayed(task, 2500);
        } else {
            launchCallScreen(chatId, peerInfo, CallType.BEINGCALL);
        }
    }

    private static boolean canStartCall() {
        return true;
    }

    /**
     * Also called by BeingCallCallback after server validation. Returns without doing anything
     * when checkActivityForCall refuses the type. notifyActivity records whether the app was in
     * the foreground before any activity is started and is passed on to the video chat launcher.
     * Fake video calls launch from whatever top activity is tracked, and all other types launch
     * from the application context.
     */
    static void launchCallScreen(String chatId, PeerInfo peerInfo, CallType type) {
        if (!checkActivityForCall(type)) {
            return;
        }

        boolean notifyActivity = ActivityTracker.isAppForeground();
        if (!notifyActivity) {
            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK;
            // CLEAR_TOP removes activities above an existing main activity instance.
            Intent intent = new Intent(MeetCharmingApp.getInstance(), MainCharmingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MeetCharmingApp.getInstance().startActivity(intent);
        }
        // Read right after the start request; startActivity returns before the new activity is
        // shown, so this is whatever ActivityTracker holds at that moment.
        Activity topActivity = ActivityTracker.getTopActivity();
        if (type == CallType.CALL_FAKE_VIDEO) {
            FakeVideoCharmingActivity.Launcher.launch(topActivity, peerInfo);
        } else {
            VideoChatLauncher.startVideoChat(MeetCharmingApp.getInstance(), chatId, peerInfo, notifyActivity, type, "");
        }
    }

    /**
     * Decides whether a call of the given type may take over the screen. Over a fake video screen,
     * a BEINGCALL_SEDUCE call is refused and any other type finishes that screen. Over a video
     * chat screen whose own type is BEINGCALL_SEDUCE, that screen is finished; otherwise a
     * CALL_FAKE_VIDEO request is refused. Example: a fake video request while a plain BEINGCALL
     * chat is on top returns false. All other cases, including no tracked activity, return true.
     */
    public static boolean checkActivityForCall(CallType type) {
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity instanceof FakeVideoCharmingActivity) {
            if (CallType.BEINGCALL_SEDUCE == type) {
                return false;
            } else {
                topActivity.finish();
            }
        } else if (topActivity instanceof VideoChatCharmingActivity) {
            VideoChatCharmingActivity videoChatActivity = (VideoChatCharmingActivity) topActivity;
            CallType callType = videoChatActivity.getCallType();
            if (callType == CallType.BEINGCALL_SEDUCE) {
                videoChatActivity.finish();
            } else if (CallType.CALL_FAKE_VIDEO == type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a cancel for the chat id stored under ca_UNCANCELED_CHATID, if there is one. The key
     * is cleared only after a successful response, so after an error the id stays stored for the
     * next call of this method.
     */
    public static void cancelUncanceledCall() {
        String chatId = PrefStore.getStringPref("ca_UNCANCELED_CHATID", null);
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        ApiClient.createService(ChatApi.class).cancel(chatId, 0, "ca_other")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse>() {
                    @Override
                    public void onSuccess(GenericResponse callCancelResponse) {
                        PrefStore.putStringPref("ca_UNCANCELED_CHATID", null);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Members never get this screen. The keys read here (nickName, sex, videoUrl) differ from the
     * invite's (nickname, gender). The video URL travels in peerInfo.tag, and the screen is
     * launched with an empty chat id. Unlike invites, a malformed body stops here without
     * launching anything.
     */
    private static void showFakeVideo(BaseCustomMessage message) {
        if (getRushing()) {
            return;
        }
        if (MembershipManager.getInstance().isMember()) {
            return;
        }

        long userId = 0;
        String nickname = null;
        String avatar = null;
        int sex = 0;
        String country = null;
        int age = 0;
        String videoIntroduction = null;

        PeerInfo peerInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(message.mBody);
            jsonObject.optString("chatId");
            userId = jsonObject.optLong("userId");
            nickname = jsonObject.optString("nickName");
            avatar = jsonObject.optString("avatar");
            sex = jsonObject.optInt("sex");
            country = jsonObject.optString("country");
            age = jsonObject.optInt("age");
            videoIntroduction = jsonObject.optString("videoUrl");
            boolean verify = true;

            peerInfo = new PeerInfo(userId, nickname, avatar, sex, country, age, verify);
            peerInfo.tag = videoIntroduction;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CallType type = CallType.CALL_FAKE_VIDEO;
        launchCallScreen("", peerInfo, type);
    }

    private static void showCallingGuide(BaseCustomMessage message) {
        Activity topActivity = ActivityTracker.getTopActivity();
        // Also skipped when a video chat screen is already on top, so a guide never covers a
        // running chat.
        if (getRushing() || topActivity instanceof VideoChatCharmingActivity) {
            return;
        }
        String chatId = "";
        long userId = 0;
        String nickname = null;
        String avatar = null;
        int sex = 0;
        String country = null;
        int age = 0;
        String videoIntroduction = null;

        PeerInfo peerInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(message.mBody);
            userId = jsonObject.optLong("userId");
            nickname = jsonObject.optString("nickName");
            avatar = jsonObject.optString("avatar");
            sex = jsonObject.optInt("sex");
            country = jsonObject.optString("country");
            age = jsonObject.optInt("age");
            videoIntroduction = jsonObject.optString("videoIntroduction");
            boolean verify = true;

            peerInfo = new PeerInfo(userId, nickname, avatar, sex, country, age, verify);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        CallType type = CallType.CALLING_GUIDE;

        // Launched with an empty chat id; launchCallScreen routes this type through the video chat
        // launcher, not the fake video screen.
        launchCallScreen(chatId, peerInfo, type);
    }

    /**
     * Set from outside this class; see the rushing field for its effect.
     */
    public static void setRushing(boolean rushing) {
        CallMessageHandler.rushing = rushing;
    }

    public static void setCalling(boolean calling) {
        CallMessageHandler.calling = calling;
    }

    public static boolean getCalling() {
        return CallMessageHandler.calling;
    }

    public static boolean getRushing() {
        return rushing;
    }

    /**
     * Adds one listener for the VIDEO_CHAT domain to the dispatcher singleton. Inside the
     * listener, null messages are dropped, the domain is checked again, and any subtype other than
     * the three matched here is ignored.
     */
    public static void registerVideoChatListener() {
        CustomMessageDispatcher.getInstance().addListener(
                "VIDEO_CHAT",
                (domain, message) -> {
                    if (message == null) {
                        return;
                    }

                    boolean isVideoChatMessage = TextUtils.equals(domain, "VIDEO_CHAT");
                    if (isVideoChatMessage) {
                        if (TextUtils.equals(message.mSubType, "3010")) {
                            CallMessageHandler.handleCallInvite(message);
                        } else if (TextUtils.equals(message.mSubType, "5104")) {
                            CallMessageHandler.showCallingGuide(message);
                        } else if (TextUtils.equals(message.mSubType, "5201")) {
                            // Subtype 5201 is dropped entirely while the feature config hides free
                            // video.
                            if (!VideoFeatureConfig.get().isFreeVideoHidden()) {
                                CallMessageHandler.showFakeVideo(message);
                            }
                        }
                    }
                }
        );
    }
}
