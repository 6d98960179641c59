package com.landevik.video.im;

import android.os.Handler;
import android.os.HandlerThread;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.SeduceMessageConfig;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.manager.NotifyMgr;
import com.landevik.video.im.message.CustomMessage;
import com.landevik.video.im.message.IMVideoMessage;
import com.landevik.video.im.message.IMVoiceMessage;
import com.landevik.video.im.message.ImCustomMessage;
import com.landevik.video.im.message.MessageType;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.api.UserApi;
import com.landevik.video.network.response.BabyInfo;
import com.landevik.video.network.response.FreeVideoInfo;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.AppVersion;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.JsonUtils;
import com.landevik.video.utils.MeetUtil;
import com.landevik.video.utils.VideoDurationUtils;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public final class SeduceManager {
    public static final SeduceManager INSTANCE = new SeduceManager();
    public static final SeduceController controller;
    private static int maxCount = 0;
    private static boolean requesting = false;
    public static HandlerThread workThread = null;
    public static Handler workHandler = null;
    private static final ActivityTracker.TickListener tickListener;
    private static int sentCount = 0;

    public enum SeduceMsgType {
        VIDEO(7001),
        CALL(7002),
        TEXT(7003),
        AUDIO(7004),
        IMAGE(7005);
        
        private int code;

        private SeduceMsgType(int code) {
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

    static {
        tickListener = TickObserver.instance;
        controller = new SeduceController();
    }

    public static final int getSentCount() {
        return sentCount;
    }

    public static final void setSentCount(int count) {
        sentCount = count;
    }

    public static final void setWorkHandler(Handler handler) {
        workHandler = handler;
    }

    public static final void setWorkThread(HandlerThread handlerThread) {
        workThread = handlerThread;
    }

    public static final void setRequesting(boolean value) {
        requesting = value;
    }

    public static final int getMaxCount() {
        return maxCount;
    }

    public static final void setMaxCount(int count) {
        maxCount = count;
    }

    public static final Handler getWorkHandler() {
        return workHandler;
    }

    public static final HandlerThread getWorkThread() {
        return workThread;
    }

    public static final ActivityTracker.TickListener getTickListener() {
        return tickListener;
    }

    public static final boolean isRequesting() {
        return requesting;
    }

    // Logout: no more seduce rounds, and the IM connection of the old user ends.
    public final void disconnect() {
        controller.reset();
        RongIMClient.getInstance().disconnect();
    }

    public static final class SeduceController {
        private SeduceController() {
        }

        private final void scheduleFreeVideos() {
            String stringPref = PrefStore.getStringPref("ca_k_free_video_" + UserSession.getUserId(), "");
            if (!(stringPref.length() > 0)) {
                return;
            }
            try {
                Object fromJson = new Gson().fromJson(stringPref, new FreeVideoCacheType().getType());
                List<FreeVideoInfo> freeVideoList = new ArrayList<FreeVideoInfo>((Collection<FreeVideoInfo>) fromJson);
                int i = 0;
                for (FreeVideoInfo freeVideoInfo : freeVideoList) {
                    // the first entry fires after a minute, the others keep their spacing to it
                    int delaySeconds;
                    if (i == 0) {
                        delaySeconds = 60;
                    } else {
                        delaySeconds = Integer.parseInt(freeVideoInfo.interval);
                        delaySeconds = (delaySeconds - Integer.parseInt(freeVideoList.get(0).interval)) + 60;
                    }
                    ThreadUtils.postWorkDelayed(new FreeVideoTask(freeVideoInfo), (long) (delaySeconds * 1000));
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private final void refreshFreeVideos() {
            CharSequence stringPref = PrefStore.getStringPref("ca_k_free_video_" + UserSession.getUserId(), "");
            if (stringPref.length() <= 0) {
                if (!SeduceManager.isRequesting()) {
                    SeduceManager.setRequesting(true);
                    ApiClient.createService(UserApi.class).getFcvList().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new FreeVideoFetchCallback());
                }
                return;
            }
            scheduleFreeVideos();
        }

        public final void reset() {
            SeduceManager.setSentCount(0);
            SeduceManager.setMaxCount(0);
            if (getWorkHandler() != null) {
                getWorkHandler().removeCallbacksAndMessages(null);
            }
            if (getWorkThread() != null) {
                getWorkThread().quitSafely();
            }
            ActivityTracker.removeTickListener(SeduceManager.getTickListener());
            ThreadUtils.getWorkHandler().removeCallbacksAndMessages(null);
        }

        public final void fetchSeduceMessages(boolean paid) {
            SeduceMessageConfig config = SeduceMessageConfig.Companion.getInstance();
            int intPref = PrefStore.getIntPref("seduce_msg_count", 0);
            if (intPref > (paid ? config.getPaySeduceCount() : config.getPoorSeduceCount())) {
                return;
            }
            if (SeduceManager.getSentCount() >= SeduceManager.getMaxCount()) {
                return;
            }
            int msgInterval = (config.getMsgIntervalMin()) + (new Random().nextInt((config.getMsgIntervalMax() - config.getMsgIntervalMin()) + 1));
            ApiClient.createService(UserApi.class).getMessage("", String.valueOf(AppVersion.getVersionCode())).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SeduceRoundCallback(intPref, paid, msgInterval));
        }

        public final void requestSeduceAlways(long targetId) {
            requestSeduceWithChance(targetId, 100);
        }

        public final void requestSeduceByConfig(long targetId) {
            requestSeduceWithChance(targetId, SeduceMessageConfig.Companion.getInstance().getSayhiMsgRandom());
        }

        public final void requestSeduce(long targetId) {
            requestSeduceWithChance(targetId, SeduceMessageConfig.Companion.getInstance().getLikeMsgRandom());
        }

        // A greeting went to this user (profile page).
        public final void onGreetingSent(long targetId) {
            requestSeduceByConfig(targetId);
        }

        // This user was greeted from the say-hi dialog.
        public final void markShown(long targetId) {
            requestSeduceByConfig(targetId);
        }

        // The user liked this host in the feed.
        public final void recordLike(long targetId) {
            requestSeduce(targetId);
        }

        // A new login: rounds of the previous user stop.
        public final void onLoginSuccess() {
            reset();
        }

        public final void startAfterLogin() {
            start();
        }

        public final void requestSeduceWithChance(long targetId, int chance) {
            if (new Random().nextInt(100) >= chance) {
                return;
            }
            ApiClient.createService(UserApi.class).getMessage(String.valueOf(targetId), String.valueOf(AppVersion.getVersionCode())).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SeduceFetchCallback());
        }

        public final int getMaxCount() {
            return SeduceManager.getMaxCount();
        }

        public final int getSentCount() {
            return SeduceManager.getSentCount();
        }

        public final void setSentCount(int count) {
            SeduceManager.setSentCount(count);
        }

        public final void setMaxCount(int count) {
            SeduceManager.setMaxCount(count);
        }

        public final Handler getWorkHandler() {
            return SeduceManager.getWorkHandler();
        }

        public final void setWorkHandler(Handler handler) {
            SeduceManager.setWorkHandler(handler);
        }

        public final HandlerThread getWorkThread() {
            return SeduceManager.getWorkThread();
        }

        public final void setWorkThread(HandlerThread handlerThread) {
            SeduceManager.setWorkThread(handlerThread);
        }

        public final ActivityTracker.TickListener getTickListener() {
            return SeduceManager.getTickListener();
        }

        public final boolean isPaidUser() {
            if (UserSession.isVip() || UserSession.getBalance() >= 30) {
                return true;
            }
            return false;
        }

        public final void scheduleNextSeduce() {
            if (getSentCount() < getMaxCount()) {
                return;
            }
            getWorkHandler().removeCallbacksAndMessages(null);
            SeduceMessageConfig config = SeduceMessageConfig.Companion.getInstance();
            boolean isPaidUser = isPaidUser();
            if (PrefStore.getIntPref("seduce_msg_count", 0) > (isPaidUser ? config.getPaySeduceCount() : config.getPoorSeduceCount())) {
                return;
            }
            long lastMsgTime = PrefStore.getLongPref("lst_msg_time", 0L);
            if (System.currentTimeMillis() - lastMsgTime <= ((long) config.getSeduceInterval()) * 60000) {
                return;
            }
            setSentCount(0);
            boolean isSameDay = MeetUtil.INSTANCE.isSameDay(lastMsgTime);
            if (isPaidUser) {
                if (isSameDay) {
                    setMaxCount(config.getPayMsgCountMin() + new Random().nextInt((config.getPayMsgCountMax() - config.getPayMsgCountMin()) + 1));
                } else {
                    setMaxCount(config.getPayFirstMsgCountMin() + new Random().nextInt((config.getPayFirstMsgCountMax() - config.getPayFirstMsgCountMin()) + 1));
                }
            } else if (isSameDay) {
                setMaxCount(config.getPoorMsgCountMin() + new Random().nextInt((config.getPoorMsgCountMax() - config.getPoorMsgCountMin()) + 1));
            } else {
                setMaxCount(config.getPoorFirstMsgCountMin() + new Random().nextInt((config.getPoorFirstMsgCountMax() - config.getPoorFirstMsgCountMin()) + 1));
            }
            getWorkHandler().postDelayed(new SeduceTickTask(isPaidUser), ((long) (config.getSeduceDelayMin() + new Random().nextInt((config.getSeduceDelayMax() - config.getSeduceDelayMin()) + 1))) * 60000);
        }

        public final void start() {
            if (UserSession.isLoggedIn()) {
                if (!UserSession.isBabyUser()) {
                    setSentCount(0);
                    setMaxCount(0);
                    setWorkThread(new HandlerThread("seduceWork"));
                    getWorkThread().start();
                    setWorkHandler(new Handler(getWorkThread().getLooper()));
                    ActivityTracker.addTickListener(getTickListener());
                    scheduleNextSeduce();
                    refreshFreeVideos();
                }
            }
        }

        public final void dispatchSeduceMessages(BabyInfo seduceMsg) {
            if (seduceMsg.getMessages() != null) {
                List<BabyInfo.MessageItem> messages = seduceMsg.getMessages();
                if (messages == null || messages.size() != 0) {
                    messages = seduceMsg.getMessages();
                    for (BabyInfo.MessageItem messageItem : messages) {
                        ThreadUtils.postWorkDelayed(new SeduceMessageTask(seduceMsg, messageItem), messageItem.getRank() * 1000);
                    }
                }
            }
        }

        public final void deliverSeduceMessage(String babyUid, BabyInfo.MessageItem msg) {
            String content;
            MessageContent msgContent = null;
            MessageType messageType;
            boolean notify;
            if (msg.getType() == SeduceMsgType.TEXT.getCode()) {
                TextMessage txtMsg = TextMessage.obtain(msg.getContent());
                msgContent = txtMsg;
                txtMsg.setExtra("7003");
                messageType = MessageType.SEDUCE_TEXT;
                content = msg.getContent();
                notify = true;
            } else if (msg.getType() == SeduceMsgType.AUDIO.getCode()) {
                IMVoiceMessage voiceMsg = new IMVoiceMessage();
                voiceMsg.url = msg.getContent();
                voiceMsg.duration = VideoDurationUtils.getVideoDuration(voiceMsg.url);
                content = JsonUtils.toJson(voiceMsg);
                msgContent = new ImCustomMessage("SEDUCE", "7004", content);
                messageType = MessageType.SEDUCE_AUDIO;
                notify = true;
            } else if (msg.getType() == SeduceMsgType.VIDEO.getCode()) {
                IMVideoMessage videoMsg = new IMVideoMessage();
                videoMsg.setContent(msg.getContent());
                videoMsg.setImage(msg.getImage());
                content = JsonUtils.toJson(videoMsg);
                msgContent = new ImCustomMessage("SEDUCE", "7001", content);
                messageType = MessageType.SEDUCE_VIDEO;
                notify = true;
            } else if (msg.getType() == SeduceMsgType.IMAGE.getCode()) {
                msgContent = new ImCustomMessage("SEDUCE", "7005", msg.getContent());
                messageType = MessageType.SEDUCE_IMAGE;
                content = msg.getContent();
                notify = true;
            } else if (msg.getType() == SeduceMsgType.CALL.getCode()) {
                VideoChatConfig commonConfig = CommonConfigUtil.getCommonConfig();
                // users who can already afford a video chat get no missed-call bait
                if (commonConfig != null && UserSession.getBalance() >= commonConfig.videoChatPrice) {
                    return;
                }
                MembershipManager instance = MembershipManager.getInstance();
                if (instance.isPendingPurchase()) {
                    return;
                }
                msgContent = new ImCustomMessage("SEDUCE", "7002", msg.getContent());
                messageType = MessageType.SEDUCE_CALL_CANCEL;
                content = msg.getContent();
                notify = false;
            } else {
                content = "";
                messageType = null;
                notify = true;
            }
            Message message = Message.obtain(babyUid, Conversation.ConversationType.PRIVATE, msgContent);
            message.setSenderUserId(babyUid);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            if (UserSession.hasRongCloudTk()) {
                RongIMClient.getInstance().insertIncomingMessage(message.getConversationType(), message.getTargetId(), message.getSenderUserId(), message.getReceivedStatus(), message.getContent(), null);
            } else {
                RongImHelper.saveMessage(messageType, false, babyUid, content);
            }
            BusRegistry.post(1);
            BusRegistry.post(2);
            BusRegistry.postMessage(message, false);
            if (notify) {
                NotifyMgr.notifyNewMessage(message);
            }
            CustomMessageDispatcher.getInstance().dispatch(message.getContent(), false);
        }

        public final void removeFreeVideo(FreeVideoInfo freeVideoInfo) {
            if (!UserSession.hasRongCloudTk()) {
                CustomMessageDispatcher.getInstance().dispatch(new CustomMessage("VIDEO_CHAT", "5201", new Gson().toJson(freeVideoInfo)), false);
            }
            String stringPref = PrefStore.getStringPref("ca_k_free_video_" + UserSession.getUserId(), "");
            if (stringPref.length() > 0) {
                try {
                    Gson gson = new Gson();
                    Object fromJson = gson.fromJson(stringPref, new FreeVideoListType().getType());
                    List<FreeVideoInfo> freeVideoList = new ArrayList<FreeVideoInfo>((Collection<FreeVideoInfo>) fromJson);
                    int size = freeVideoList.size();
                    while (true) {
                        size--;
                        if (size < 0) {
                            break;
                        }
                        if (freeVideoList.get(size).chatId.equals(freeVideoInfo.chatId)) {
                            freeVideoList.remove(size);
                        }
                    }
                    String json;
                    if (freeVideoList.size() > 0) {
                        json = gson.toJson(freeVideoList);
                    } else {
                        json = "[]";
                    }
                    PrefStore.putStringPref("ca_k_free_video_" + UserSession.getUserId(), json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
