/*
 * Keeps one call's state for the call screen and relays call-control messages to it. parseIntent
 * fills the fields from the launch intent and then runs initCallType. registerMsgCallback adds a
 * dispatcher listener that filters "VIDEO_CHAT" messages by subtype, role and chat id before
 * setting a LiveData, and onCleared removes it. cancelOrEndCall and refuseCall send their requests
 * on the io scheduler and post the outcome to a Boolean LiveData on the main thread. Several
 * accessors share one field: isConnected and getConnected read connected, and isAutoConnect,
 * getAutoConnect and getEvaluateEnabled all read autoConnect.
 */
package com.landevik.video.ui.videochat;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.landevik.video.im.CustomMessageDispatcher;
import com.landevik.video.im.message.BaseCustomMessage;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.ChatApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BalanceManager;
import com.landevik.video.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one video call session (chat id, peer, role, connection and camera flags) and
 * passes incoming call-control messages to one observable per event. Observers receive the raw
 * message and decide what to show.
 */
public final class VideoChatSessionViewModel extends ViewModel {

    /**
     * Preference key for the chat id of a cancel or end request that was sent but not yet
     * confirmed. It is written before the request and cleared only on success, so after a failure
     * it still names that chat.
     */
    private static final String KEY_VIDEO_UNCANCELED_CHATID = "ca_UNCANCELED_CHATID";

    /**
     * Used in log lines here and exposed through getTAG.
     */
    private final String TAG = "VideoChatViewModel";

    // Call session info
    private final MutableLiveData<PeerInfo> peerUser = new MutableLiveData<>();
    /**
     * Filled by parseIntent or setChatId. Every subtype but "3011" is checked against it, and the
     * cancel and refuse requests send it.
     */
    private String chatId;
    /**
     * Public and writable; initCallType only fills it when null.
     */
    public CallType callType;
    private long startTime;
    private String from;
    private String preFrom;
    /**
     * True until set otherwise; setEvaluateEnabled writes this same field.
     */
    private boolean autoConnect = true;
    private boolean cancelRequested;

    // Session status
    private boolean isForeground;
    /**
     * Replaced by each registerMsgCallback; onCleared removes whatever it holds at that time.
     */
    public CustomMessageDispatcher.Listener msgCallback;

    private boolean isInitiator;
    private boolean cameraReady;
    /**
     * Decides whether "3010" is handled and whether cancelOrEndCall sends 1 or 0.
     */
    private boolean connected;
    private boolean exchangeEnabled;

    /**
     * Sent with every cancel or end request; "ca_other" until setPageSource changes it.
     */
    private String pageSource = "ca_other";
    /**
     * A matching "3012" overwrites it with "ca_vr_peer_reject".
     */
    private String pageFrom = "ca_other";

    // LiveData
    private final MutableLiveData<Boolean> cancelResultLive = new MutableLiveData<>();
    private final MutableLiveData<BaseCustomMessage> acceptLive = new MutableLiveData<>();
    private final MutableLiveData<BaseCustomMessage> rejectLive = new MutableLiveData<>();
    private final MutableLiveData<BaseCustomMessage> hangupLive = new MutableLiveData<>();
    private final MutableLiveData<BaseCustomMessage> remoteCancelLive = new MutableLiveData<>();
    private final MutableLiveData<BaseCustomMessage> chatUpdateLive = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refuseResultLive = new MutableLiveData<>();

    /**
     * A value of zero or less keeps getElapsedSeconds at 0 and so blocks the balance refresh after
     * the call.
     */
    public void setStartTime(long time) {
        this.startTime = time;
    }

    /**
     * Reads the session from the launch intent. The peer extra is used without a null check, so an
     * intent without "key_peeruser" throws here. The call type is resolved last because
     * initCallType depends on isInitiator, which is read just before.
     */
    public void parseIntent(Intent intent) {
        // A missing extra leaves chatId null.
        this.chatId = intent.getStringExtra("key_chatid");

        PeerInfo peer = intent.getParcelableExtra("key_peeruser");
        // Every peer's gender is set to 1, whatever the intent carried.
        peer.gender = 1;
        // setValue requires parseIntent to run on the main thread.
        this.peerUser.setValue(peer);

        // Both stay null when the intent lacks them.
        this.from = intent.getStringExtra("key_from");
        this.preFrom = intent.getStringExtra("pre_from");

        // Both default to false when absent.
        this.isInitiator = intent.getBooleanExtra("k_initator", false);
        this.isForeground = intent.getBooleanExtra("isforground", false);

        Serializable extra = intent.getSerializableExtra("k_vct_type");
        // A missing extra, or one that is not a CallType, gives null, which initCallType replaces
        // with a default based on the role.
        this.callType = extra instanceof CallType ? (CallType) extra : null;

        initCallType();
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    // Unregisters the message callback when the model is cleared.
    @Override
    protected void onCleared() {
        super.onCleared();
        CustomMessageDispatcher.getInstance()
                .removeListener("VIDEO_CHAT", msgCallback);
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setCameraReady(boolean cameraReady) {
        this.cameraReady = cameraReady;
    }

    /**
     * Each call builds a new listener and registers it under "VIDEO_CHAT". Only the listener
     * stored last in msgCallback is removed in onCleared().
     */
    public void registerMsgCallback() {
        // LiveData.setValue must run on the main thread, so the dispatcher has to call onMessage
        // there.
        msgCallback = new CustomMessageDispatcher.Listener() {
            @Override
            public void onMessage(String domain, BaseCustomMessage msg) {
                // Messages of other domains are ignored even if the dispatcher hands them here.
                if (!TextUtils.equals(domain, "VIDEO_CHAT")) {
                    return;
                }
                String subType = msg.mSubType;
                if (subType == null) {
                    return;
                }
                // Role filter: "3011" and "3012" reach observers only on the initiating side,
                // "3013" only on the receiving side, and "3014" on both. Every subtype except
                // "3011" must also match the current chatId.
                switch (subType) {
                    case "3011":
                        if (isInitiator) {
                            acceptLive.setValue(msg);
                        }
                        break;
                    case "3012":
                        if (msg.isSameSessionAs(chatId) && isInitiator) {
                            // pageFrom is set before the LiveData fires, so observers already read
                            // the reject source.
                            setPageFrom("ca_vr_peer_reject");
                            rejectLive.setValue(msg);
                        }
                        break;
                    case "3014":
                        if (msg.isSameSessionAs(chatId)) {
                            hangupLive.setValue(msg);
                        }
                        break;
                    case "3013":
                        if (msg.isSameSessionAs(chatId) && !isInitiator) {
                            remoteCancelLive.setValue(msg);
                        }
                        break;
                    case "3010":
                        // "3010" is handled only while connected. The chat update is forwarded
                        // only when the body's chatId equals ours, but the report is sent for any
                        // body. If the body is not valid JSON, the report carries a null cid and
                        // userId 0.
                        if (isConnected()) {
                            long userId = 0;
                            String cid = null;
                            try {
                                JSONObject object = new JSONObject(msg.mBody);
                                // optString gives "" and optLong gives 0 for missing keys, so a
                                // body without chatId never matches a non-empty chatId.
                                cid = object.optString("chatId");
                                userId = object.optLong("userId");
                                if (TextUtils.equals(cid, chatId)) {
                                    chatUpdateLive.setValue(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The offline flag comes from the message itself, not from its body.
                            boolean isOffline = msg.isOffline;
                            VideoChatTracker.reportCallReceived(isOffline, cid, userId);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        CustomMessageDispatcher.getInstance()
                .addListener("VIDEO_CHAT", msgCallback);
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Calling it again has no effect once callType is set.
     */
    public void initCallType() {
        if (callType == null) {
            // Applied only when the intent gave no call type: the initiator gets CALLING and the
            // other side gets BEINGCALL.
            callType = isInitiator ? CallType.CALLING : CallType.BEINGCALL;
        }
    }

    public void setPageFrom(String pageFrom) {
        this.pageFrom = pageFrom;
    }

    public void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public String getFrom() {
        return from;
    }

    public MutableLiveData<BaseCustomMessage> getChatUpdateLive() {
        return chatUpdateLive;
    }

    public MutableLiveData<BaseCustomMessage> getRemoteCancelLive() {
        return remoteCancelLive;
    }

    public MutableLiveData<BaseCustomMessage> getAcceptLive() {
        return acceptLive;
    }

    public MutableLiveData<BaseCustomMessage> getRejectLive() {
        return rejectLive;
    }

    public MutableLiveData<BaseCustomMessage> getHangupLive() {
        return hangupLive;
    }

    public String getChatId() {
        return chatId;
    }

    public long getPeerUserId() {
        // Reads the LiveData's current value, which parseIntent set.
        PeerInfo peer = getPeerUser();
        // Returns -1 when no peer has been set.
        return peer != null ? peer.userId : -1L;
    }

    public String getPreFrom() {
        return preFrom;
    }

    public MutableLiveData<Boolean> getCancelResultLive() {
        return cancelResultLive;
    }

    public MutableLiveData<Boolean> getRefuseResultLive() {
        return refuseResultLive;
    }

    public String getTAG() {
        return TAG;
    }

    public PeerInfo getPeerUser() {
        return peerUser.getValue();
    }

    /**
     * Whole seconds since startTime on the elapsedRealtime clock, so startTime must come from that
     * clock. Example: a startTime of 10000 and a current time of 14500 give 4. A startTime of zero
     * or less means the call has not started, and the result is 0.
     */
    public long getElapsedSeconds() {
        if (startTime <= 0) {
            return 0;
        }
        // elapsedRealtime keeps counting through deep sleep, so time asleep during the call is
        // included.
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public String getPageFrom() {
        return pageFrom;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Kotlin reads and writes this as the property connected.
     */
    public boolean getConnected() {
        return connected;
    }

    /**
     * Kotlin reads this as the property autoConnect.
     */
    public boolean getAutoConnect() {
        return autoConnect;
    }

    /**
     * The evaluation offered on leaving a connected call is gated by autoConnect, so turning
     * evaluation off clears it.
     */
    public boolean getEvaluateEnabled() {
        return autoConnect;
    }

    public void setEvaluateEnabled(boolean evaluateEnabled) {
        // Writes autoConnect, so isAutoConnect and getAutoConnect change with it.
        this.autoConnect = evaluateEnabled;
    }

    /**
     * Set once the call request reported an exchange call; accepting it then ends rushing.
     */
    public boolean getExchangeEnabled() {
        return exchangeEnabled;
    }

    public void setExchangeEnabled(boolean exchangeEnabled) {
        this.exchangeEnabled = exchangeEnabled;
    }

    public String getPageSource() {
        return pageSource;
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    public boolean isForeground() {
        return isForeground;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    /**
     * At most one request is in flight. cancelRequested blocks repeat calls until a response
     * arrives, and both success and failure reset it, so a later call can retry. The second
     * argument is 1 once connected and 0 before that. cancelResultLive receives true on success and false
     * on failure.
     */
    public void cancelOrEndCall() {
        if (cancelRequested) {
            return;
        }

        // setCancelRequested can also change this flag from outside, clearing the block or setting
        // it without any request.
        cancelRequested = true;

        // A null chatId is sent as the empty string, and in that case nothing is stored under the
        // pending key.
        final String chatID = chatId != null ? chatId : "";

        LogUtils.log(TAG, "requestCancelOrEndCall chatid" + chatID);
        if (!TextUtils.isEmpty(chatID)) {
            PrefStore.putString(KEY_VIDEO_UNCANCELED_CHATID, chatID);
        }

        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // setValue is allowed.
        ApiClient.create(ChatApi.class)
                .cancelOrEndCall(chatID, connected ? 1 : 0, pageSource)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<?>>() {
                    @Override
                    public void onSuccess(GenericResponse<?> commonResponse) {
                        LogUtils.log(TAG, "CancelOrEndCall success  chatid" + chatID);
                        cancelRequested = false;
                        // Writing null is how the pending key is cleared here.
                        PrefStore.putString(KEY_VIDEO_UNCANCELED_CHATID, null);
                        cancelResultLive.setValue(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        cancelRequested = false;
                        LogUtils.log(TAG, "CancelOrEndCall failed  chatid" + chatID);
                        cancelResultLive.setValue(false);
                    }
                });
    }

    /**
     * refuseResultLive receives the outcome of refuseCall: true on success, false on failure.
     */
    public void refuseCall() {
        // No in-flight guard: each call sends its own request with chatId as it is, null included.
        ApiClient.create(ChatApi.class)
                .refuseCall(chatId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<?>>() {
                    @Override
                    public void onSuccess(GenericResponse<?> response) {
                        // Only the LiveData changes; the session fields stay as they were.
                        refuseResultLive.setValue(true);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        refuseResultLive.setValue(false);
                    }
                });
    }

    public void refreshBalanceAfterCall() {
        // The balance is refreshed only when the call has run for at least one whole second and
        // UserSession.isBabyUser() is false.
        if (getElapsedSeconds() > 0 && !UserSession.isBabyUser()) {
            // Reached through the Kotlin Companion object.
            BalanceManager.Companion.getInstance().refreshBalance();
        }
    }
}
