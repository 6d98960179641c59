/*
 * Builds analytics parameter maps for video call events from a VideoChatSessionViewModel and
 * passes them to AnalyticsManager or EventReportKt. The two static methods report incoming call
 * messages and need no session. Every instance method reads the shared session when it is called,
 * so the reported values reflect the session's state at that moment. Three methods gate
 * themselves: trackVideoChatEvent skips baby users, trackVideoFailed reports only before
 * connection and with the camera ready, and trackDuration reports only after connection.
 */
package com.landevik.video.ui.videochat;

import com.landevik.video.analytics.AnalyticsManager;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.KeyguardHelper;

import java.util.HashMap;

public class VideoChatTracker {
    VideoChatSessionViewModel session;

    VideoChatTracker(VideoChatSessionViewModel session) {
        this.session = session;
    }

    /**
     * Records an incoming call message that was not shown; chatId and reason go into the map as
     * given, even when null.
     */
    public static void reportCallNoShow(String chatId, long peerId, String reason) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_peerid", String.valueOf(peerId));
        params.put("ca_chatid", chatId);
        params.put("ca_k_reason", reason);
        AnalyticsManager.trackEvent("ca_recv_callmsg_noshow", params);
    }

    public static void reportCallReceived(boolean isOffline, String chatId, long peerId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_peerid", String.valueOf(peerId));
        params.put("ca_chatid", chatId);
        params.put("ca_is_ofl", String.valueOf(isOffline));

        AnalyticsManager.trackEvent("ca_recv_callmsg", params);
    }

    /**
     * A positive start time marks a connected call; zero or a negative value means the call never
     * connected.
     */
    private boolean hasConnected() {
        return session.getStartTime() > 0;
    }

    void trackCallExchange() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_chatid", session.getChatId());
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());

        // The map holds null for the call type when it is unset, which HashMap accepts.
        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);

        AnalyticsManager.trackEvent("ca_act_call_exchange", params);
    }

    /**
     * Reported as a click on "called" through EventReportKt, with the pressed button's name in
     * ca_btn.
     */
    void trackCallButton(String btn) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_btn", btn);
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());
        params.put("ca_peerid", String.valueOf(session.getPeerUserId()));
        params.put("ca_chatid", session.getChatId());
        final String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);

        EventReportKt.trackClick("called", params);
    }

    void trackCallSuccess(boolean isOffline) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The baby id is the signed-in user's own id when that user is a baby user, and the peer's
        // id otherwise.
        String babyUserId = UserSession.isBabyUser()
                ? UserSession.getUserId() : String.valueOf(session.getPeerUserId());
        params.put("ca_peerid", String.valueOf(session.getPeerUserId()));
        params.put("ca_chatid", session.getChatId());

        params.put("ca_baby_id", babyUserId);
        // Here the flag reflects only whether the current user is a baby user, whereas
        // trackVideoing and trackVideoFailed also require isInitiator.
        params.put("ca_is_baby_calling", String.valueOf(UserSession.isBabyUser()));
        // Online or offline status is added only for users who are not baby users.
        if (!UserSession.isBabyUser()) {
            params.put("ca_status", isOffline ? "offline" : "online");
        }

        final String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());

        AnalyticsManager.trackEvent("ca_calling_success", params);
    }

    void trackCallLimit() {
        String peerUserId = String.valueOf(session.getPeerUserId());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());
        params.put("ca_peerid", peerUserId);
        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);

        AnalyticsManager.trackEvent("ca_act_call_limit", params);
    }

    /**
     * The caller supplies the event name, and the parameters add foreground and screen-lock state
     * to the usual call fields.
     */
    void trackSessionEvent(String eventName) {
        String isScreenLock = String.valueOf(KeyguardHelper.isScreenLocked());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_isAppFore", String.valueOf(session.isForeground()));
        params.put("ca_is_sc_lc", isScreenLock);
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());
        params.put("ca_peerid", String.valueOf(session.getPeerUserId()));
        params.put("ca_chatid", session.getChatId());
        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);
        AnalyticsManager.trackEvent(eventName, params);
    }

    void trackCallShow() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_peerid", String.valueOf(session.getPeerUserId()));
        params.put("ca_chatid", session.getChatId());
        params.put("ca_isAppFore", String.valueOf(session.isForeground()));
        params.put("ca_is_sc_lc", String.valueOf(KeyguardHelper.isScreenLocked()));

        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);

        AnalyticsManager.trackEvent("ca_recv_callmsg_show", params);
    }

    /**
     * Shares the ca_m_videochat event name with trackDuration; this method sends ca_evt and
     * ca_baby_id, while trackDuration sends only the duration.
     */
    void trackVideoChatEvent(String event) {
        if (UserSession.isBabyUser()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_evt", event);
        params.put("ca_baby_id", String.valueOf(session.getPeerUserId()));
        AnalyticsManager.trackEvent("ca_m_videochat", params);
    }

    void trackVideoing() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());
        // 判断 caller 是否是 baby
        String babyUserId = UserSession.isBabyUser()
                ? UserSession.getUserId() : String.valueOf(session.getPeerUserId());
        // True only when the current user both started the call and is a baby user.
        boolean isBabyUserCalling = session.isInitiator() && UserSession.isBabyUser();
        params.put("ca_baby_id", babyUserId);
        params.put("ca_is_baby_calling", String.valueOf(isBabyUserCalling));
        params.put("ca_peerid", String.valueOf(session.getPeerUserId()));
        params.put("ca_chatid", session.getChatId());
        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);
        EventReportKt.trackShowWithParams("ca_p_videoing", params);
    }

    void trackVideoFailed(String error) {
        // Failures are dropped once the call has a start time or while the camera is not ready, so
        // only pre-connection failures with a ready camera are reported.
        if (!session.isCameraReady() || hasConnected()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        String babyUserId = UserSession.isBabyUser()
                ? UserSession.getUserId() : String.valueOf(session.getPeerUserId());
        boolean isBabyUserCalling = session.isInitiator() && UserSession.isBabyUser();

        params.put("ca_baby_id", babyUserId);
        params.put("ca_is_baby_calling", String.valueOf(isBabyUserCalling));
        params.put("ca_k_reason", error);
        params.put("ca_k_from", session.getFrom());
        params.put("ca_pre_from", session.getPreFrom());

        String type = session.callType != null ? session.callType.getValue() : null;
        params.put("ca_k_vct_type", type);
        AnalyticsManager.trackEvent("ca_video_failed", params);
    }

    /**
     * Sends nothing for a call that never connected; otherwise the elapsed seconds are sent as
     * text, so 95 becomes "95".
     */
    void trackDuration() {
        if (!hasConnected()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ca_duration_second", String.valueOf(session.getElapsedSeconds()));
        AnalyticsManager.trackEvent("ca_m_videochat", params);
    }
}
