// Stand-in for the IM SDK's client: a small working replacement. connect asks the replacement
// server's IM relay (relayUrl) whose token it is; while connected a poll fetches the user's
// messages about once a second; sendMessage posts to the relay. Messages are kept in a local
// store per connected user (MessageStore), from which conversations and unread counts are built.
// Every callback is called on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongIMClient {
    // Base URL of the IM relay (the replacement server's base URL, ending in "/").
    public static String relayUrl = "http://127.0.0.1:8080/cu/";

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    // Relay requests (connect, send) run here, one after another.
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "im-network");
        thread.setDaemon(true);
        return thread;
    });

    private static Context context;
    private static OnReceiveMessageWrapperListener receiveListener;
    // Counts connects and disconnects: a connect or poll whose session is no longer current stops.
    private static volatile int session;
    private static volatile String token;
    private static volatile String userId;
    private static volatile MessageStore store;

    static {
        // Only these three types are known until registerMessageType adds more; the real client
        // also registers many other built-in message types.
        TYPES.put("RC:TxtMsg", TextMessage.class);
        TYPES.put("RC:ImgMsg", ImageMessage.class);
        TYPES.put("RC:VcMsg", VoiceMessage.class);
    }

    public enum ErrorCode {
        NOT_CONNECTED, RC_NET_UNAVAILABLE, RC_MSG_SEND_FAIL
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_NET_UNAVAILABLE
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    // Any app key is accepted. A new start of the app ends the last connection and reopens the
    // store on the next connect.
    public static synchronized void init(Context appContext, String appKey) {
        context = appContext.getApplicationContext();
        session++;
        token = null;
        if (store != null) {
            store.close();
            store = null;
        }
    }

    // Server addresses don't apply: the relay is relayUrl.
    public static void setServerInfo(String naviServer, String fileServer) {
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        TYPES.put(tag.value(), type);
    }

    public static synchronized void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static void connect(final String imToken, final ConnectCallback callback) {
        final int connectSession;
        synchronized (RongIMClient.class) {
            connectSession = ++session;
        }
        NETWORK.execute(() -> {
            JSONObject result;
            try {
                result = request("im/connect?token=" + URLEncoder.encode(imToken, "UTF-8"), null);
            } catch (IOException | JSONException e) {
                main().post(() -> callback.onError(ConnectionErrorCode.RC_NET_UNAVAILABLE));
                return;
            }
            if (result.optInt("code") != 200) {
                main().post(() -> callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT));
                return;
            }
            final String connectedUser = result.optString("userId");
            final MessageStore connectedStore;
            synchronized (RongIMClient.class) {
                if (connectSession != session) {
                    return;
                }
                if (store == null || !connectedUser.equals(userId)) {
                    store = new MessageStore(context, connectedUser);
                }
                token = imToken;
                userId = connectedUser;
                connectedStore = store;
            }
            main().post(() -> {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(connectedUser);
            });
            startPoll(connectSession, imToken, connectedStore, System.currentTimeMillis());
        });
    }

    // Stops the poll; the store stays readable.
    public synchronized void disconnect() {
        session++;
        token = null;
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        // The database query runs on the calling thread and only the result is posted, so a call
        // from the main thread waits on the database, unlike the real client's asynchronous
        // lookups.
        Conversation conversation = current.getConversation(type, targetId);
        main().post(() -> callback.onSuccess(conversation));
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        List<Conversation> conversations = current.getConversationList();
        main().post(() -> callback.onSuccess(conversations));
    }

    // Up to count messages older than oldestMessageId (from the newest when <= 0), newest first.
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        List<Message> messages = current.getHistory(type, targetId, oldestMessageId, count);
        main().post(() -> callback.onSuccess(messages));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        current.clearUnread(type, targetId);
        succeed(callback, Boolean.TRUE);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean top, ResultCallback<Boolean> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        current.setTop(type, targetId, top);
        succeed(callback, Boolean.TRUE);
    }

    // Drops the conversation from the list; its messages stay in the history.
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        current.removeConversation(type, targetId);
        succeed(callback, Boolean.TRUE);
    }

    // Stores a message as sent by the user, without delivering it.
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(sentStatus);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        insert(message, userId, callback);
    }

    // Stores a message as received from senderUserId, without calling the receive listener.
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setReceivedStatus(receivedStatus);
        insert(message, senderUserId, callback);
    }

    private void insert(Message message, String senderUserId, ResultCallback<Message> callback) {
        MessageStore current = store;
        if (current == null) {
            fail(callback);
            return;
        }
        long now = System.currentTimeMillis();
        message.setSenderUserId(senderUserId);
        message.setSentTime(now);
        message.setReceivedTime(now);
        message.setObjectName(objectName(message.getContent()));
        current.save(message);
        succeed(callback, message);
    }

    // Stores the message (when its tag says so) and posts it to the relay; resending a stored
    // message updates that copy.
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored, so no push notification goes out for a receiver
        // who is offline, unlike the real client, which uses them for that push.
        final String sendToken = token;
        final MessageStore current = store;
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        message.setSentTime(System.currentTimeMillis());
        message.setObjectName(objectName(message.getContent()));
        // A resent message (already stored, so it has an id) keeps its one stored copy.
        if (current != null && message.getMessageId() <= 0) {
            current.save(message);
        }
        // Posted to the relay once onAttached has seen it SENDING.
        main().post(() -> {
            callback.onAttached(message);
            NETWORK.execute(() -> send(message, sendToken, current, callback));
        });
    }

    private static void send(Message message, String sendToken, MessageStore current, IRongCallback.ISendMessageCallback callback) {
        ErrorCode error = sendToken == null ? ErrorCode.NOT_CONNECTED : null;
        if (error == null) {
            try {
                JSONObject body = new JSONObject()
                        .put("token", sendToken)
                        .put("targetId", message.getTargetId())
                        .put("objectName", message.getObjectName())
                        .put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8));
                JSONObject result = request("im/send", body);
                if (result.optInt("code") == 200) {
                    message.setSentTime(result.optLong("sentTime", message.getSentTime()));
                } else {
                    error = ErrorCode.RC_MSG_SEND_FAIL;
                }
            } catch (IOException | JSONException e) {
                error = ErrorCode.RC_NET_UNAVAILABLE;
            }
        }
        message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        if (current != null) {
            current.updateSent(message);
        }
        final ErrorCode sendError = error;
        main().post(() -> {
            if (sendError == null) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, sendError);
            }
        });
    }

    private static void startPoll(final int pollSession, final String pollToken, final MessageStore pollStore, final long connectedAt) {
        Thread thread = new Thread(() -> {
            while (pollSession == session) {
                try {
                    poll(pollSession, pollToken, pollStore, connectedAt);
                } catch (IOException | JSONException e) {
                    // Relay not reachable or a bad answer: asked again on the next round.
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "im-poll");
        thread.setDaemon(true);
        thread.start();
    }

    // Fetches the messages addressed to the user since the last one seen, stores each (when its
    // tag says so) and hands it to the receive listener. A message sent before this connect
    // counts as offline.
    private static void poll(int pollSession, String pollToken, MessageStore pollStore, long connectedAt) throws IOException, JSONException {
        JSONObject result = request("im/poll?token=" + URLEncoder.encode(pollToken, "UTF-8") + "&after=" + pollStore.getLastRelayId(), null);
        JSONArray messages = result.optJSONArray("messages");
        if (result.optInt("code") != 200 || messages == null) {
            return;
        }
        for (int i = 0; i < messages.length() && pollSession == session; i++) {
            JSONObject item = messages.getJSONObject(i);
            pollStore.setLastRelayId(item.getLong("id"));
            MessageContent content = decode(item.getString("objectName"), item.getString("content").getBytes(StandardCharsets.UTF_8));
            // A message of an unregistered type is dropped here, though its relay id is already
            // recorded as seen, where the real client hands it on as an unknown message.
            if (content == null) {
                continue;
            }
            // Every received message is filed as a PRIVATE conversation with its sender as the
            // target; the real client also delivers group and other conversation types.
            Message message = Message.obtain(item.getString("senderId"), Conversation.ConversationType.PRIVATE, content);
            message.setSenderUserId(item.getString("senderId"));
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            message.setObjectName(item.getString("objectName"));
            message.setSentTime(item.getLong("sentTime"));
            message.setReceivedTime(System.currentTimeMillis());
            pollStore.save(message);
            final int left = messages.length() - i - 1;
            // Offline is judged here by comparing the relay's sentTime with this device's clock at
            // connect, so a difference between the two clocks can mark a message wrongly.
            final boolean offline = message.getSentTime() < connectedAt;
            main().post(() -> {
                OnReceiveMessageWrapperListener listener = receiveListener;
                if (listener != null) {
                    // hasPackage is always false here, and left counts only the rest of this
                    // poll's batch; the real client sets hasPackage while more offline packages
                    // wait on the server.
                    listener.onReceived(message, left, false, offline);
                }
            });
        }
    }

    // The content for an object name, made with its registered class's (byte[]) constructor;
    // null for a name not registered.
    static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type;
        synchronized (RongIMClient.class) {
            type = TYPES.get(objectName);
        }
        if (type == null) {
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + objectName, e);
        }
    }

    static MessageTag tag(MessageContent content) {
        return content.getClass().getAnnotation(MessageTag.class);
    }

    private static String objectName(MessageContent content) {
        MessageTag tag = tag(content);
        return tag == null ? null : tag.value();
    }

    // GET when body is null, else POST of the JSON body; the answer as JSON.
    private static JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(relayUrl + path).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static <T> void succeed(ResultCallback<T> callback, T value) {
        if (callback != null) {
            main().post(() -> callback.onSuccess(value));
        }
    }

    private static void fail(ResultCallback<?> callback) {
        if (callback != null) {
            main().post(() -> callback.onError(ErrorCode.NOT_CONNECTED));
        }
    }
}
