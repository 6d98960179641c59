/*
 * Keeps a local chat log in the greenDAO MessageBean table and wires up the RongCloud IM client.
 * Each row's targetId carries a suffix of "_" plus the current user ID, so rows of different
 * accounts share the table and every query here filters to the logged-in user. The suffix is
 * stripped again when conversations are built. Conversation lists, unread totals and histories are
 * rebuilt from these rows on every call. connect, fetchImToken and the receive listener link the
 * IM client to bus events and CustomMessageDispatcher.
 */
package com.landevik.video.im;

import android.app.Application;
import android.text.TextUtils;

import com.landevik.video.greendao.DaoManager;
import com.landevik.video.greendao.MessageBean;
import com.landevik.video.greendao.MessageBeanDao;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.manager.NotifyMgr;
import com.landevik.video.im.message.CustomMessage;
import com.landevik.video.im.message.ImCustomMessage;
import com.landevik.video.im.message.BaseMessage;
import com.landevik.video.im.message.MessageType;
import com.landevik.video.im.message.PrivateMessage;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.UserApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.SafeStringUtil;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"AliDeprecation", "CodeBlock2Expr"})
public class RongImHelper {

    // True while a token request is in flight. fetchImToken returns early while it is set, and
    // both onNext and onError clear it.
    static boolean syncing;

    // Turns a stored type string and content back into IM content. The two text types become
    // TextMessage, and the rest become ImCustomMessage with a fixed domain and code. An unknown
    // type returns null, and that null becomes the latest message or history content built from
    // it.
    public static MessageContent createMessage(String messageType, String content) {
        MessageContent messageContent = null;
        if (MessageType.SEDUCE_TEXT.value.equals(messageType)) {
            messageContent = TextMessage.obtain(content);
            ((TextMessage) messageContent).setExtra("7003");
        } else if (MessageType.TEXT.value.equals(messageType)) {
            messageContent = TextMessage.obtain(content);
        } else if (MessageType.SEDUCE_VIDEO_END.value.equals(messageType)) {
            messageContent = new ImCustomMessage("VIDEO_CHAT", "3014", content);
        } else if (MessageType.SEDUCE_CALL_CANCEL.value.equals(messageType)) {
            messageContent = new ImCustomMessage("SEDUCE", "7002", content);
        } else if (MessageType.SEDUCE_CALL_REJECT.value.equals(messageType)) {
            messageContent = new ImCustomMessage("VIDEO_CHAT", "3012", content);
        } else if (MessageType.SEDUCE_VIDEO.value.equals(messageType)) {
            messageContent = new ImCustomMessage("SEDUCE", "7001", content);
        } else if (MessageType.SEDUCE_AUDIO.value.equals(messageType)) {
            messageContent = new ImCustomMessage("SEDUCE", "7004", content);
        } else if (MessageType.SEDUCE_IMAGE.value.equals(messageType)) {
            messageContent = new ImCustomMessage("SEDUCE", "7005", content);
        }
        return messageContent;
    }

    private static String getUserSuffix() {
        // A char plus a String concatenates, so user ID 42 gives "_42".
        return '_' + UserSession.getUserId();
    }

    public static void initRongIm(Application context) {
        if (!TextUtils.isEmpty("navsg01.cn.ronghub.com") && !TextUtils.isEmpty("upload.qiniup.com")) {
            RongIMClient.setServerInfo("navsg01.cn.ronghub.com", "upload.qiniup.com");
        }
        // The receive listener and the custom message types are registered before connect, so
        // messages delivered once connected can be decoded and routed.
        RongIMClient.init(context, SafeStringUtil.getDeviceSerial());
        registerReceiveListener();
        registerMessageTypes();
        connect(UserSession.getRongCloudTk());
    }

    public static void saveMessage(MessageType messageType, boolean isSend, String targetId, String content) {
        MessageBeanDao dao = DaoManager.getInstance().getMessageBeanDao();
        QueryBuilder<MessageBean> last = dao.queryBuilder();
        last.where(MessageBeanDao.Properties.TargetId.eq(withUserSuffix(targetId)), new WhereCondition[0]);
        last.limit(1);
        // Any one row of the target will do, because setConversationTop writes the same pin flag
        // to every row. A new message therefore inherits the conversation's pin.
        MessageBean lastBean = last.unique();
        // sendState holds the conversation's pin flag, not a delivery state; getConversationList
        // and setConversationTop read and write it that way.
        boolean lastTop = lastBean != null && lastBean.isSendState();
        MessageBean bean = new MessageBean();
        bean.setSend(isSend);
        bean.setTargetId(withUserSuffix(targetId));
        long current = System.currentTimeMillis();
        bean.setReceivedTime(current);
        bean.setSentTime(current);
        bean.setSendState(lastTop);
        // Own messages start read and received ones start unread, and getConversationList counts
        // the unread ones.
        bean.setRead(isSend);
        bean.setMessageType(messageType.value);
        bean.setContent(content);
        DaoManager.getInstance().getMessageBeanDao().insert(bean);
    }

    public static void markConversationRead(String targetId) {
        QueryBuilder<MessageBean> query = DaoManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(withUserSuffix(targetId)), new WhereCondition[0]);
        List<MessageBean> rows = query.list();
        for (MessageBean row : rows) {
            row.setRead(true);
        }
        // All rows are written in one transaction. Then bus codes 1 and 2 are posted, the same
        // pair sent on connect and on each received message.
        DaoManager.getInstance().getMessageBeanDao().updateInTx(rows);
        BusRegistry.post(1);
        BusRegistry.post(2);
    }

    public static void setConversationTop(String targetId, boolean isTop) {
        QueryBuilder<MessageBean> query = DaoManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(withUserSuffix(targetId)), new WhereCondition[0]);
        List<MessageBean> rows = query.list();
        for (MessageBean row : rows) {
            row.setSendState(isTop);
        }
        // Unlike markConversationRead, this posts nothing to the bus.
        DaoManager.getInstance().getMessageBeanDao().updateInTx(rows);
    }

    public static List<BaseMessage> getConversationList() {
        LinkedHashMap<String, BaseMessage> map = new LinkedHashMap<>();
        QueryBuilder<MessageBean> query = DaoManager.getInstance().getMessageBeanDao().queryBuilder();
        // The underscore is escaped because LIKE treats a bare _ as any one character. For user
        // 42, %_42 would also match rows of user 142 such as 7_142, while %\_42 needs a literal
        // _42 at the end.
        query.where(new WhereCondition.StringCondition(MessageBeanDao.Properties.TargetId.columnName + " LIKE ? ESCAPE '\\'",
                "%\\" + getUserSuffix()), new WhereCondition[0]);
        List<MessageBean> result = query.list();
        // 倒序遍历生成会话
        for (int i = result.size() - 1; i >= 0; --i) {
            MessageBean message = result.get(i);
            BaseMessage conv = map.get(message.getTargetId());
            if (conv == null) {
                PrivateMessage privateMessage = new PrivateMessage();
                privateMessage.setReceivedTime(message.getReceivedTime());
                privateMessage.setSentTime(message.getSentTime());
                // replace strips the suffix, turning 7_42 back into 7 for user 42.
                privateMessage.setTargetId(message.getTargetId().replace(getUserSuffix(), ""));
                privateMessage.setTop(message.isSendState());
                if (!message.isRead()) {
                    privateMessage.setUnreadCount(privateMessage.getUnreadCount() + 1);
                }
                privateMessage.setLatestMessage(createMessage(message.getMessageType(), message.getContent()));
                map.put(message.getTargetId(), privateMessage);
            }
            else {
                if (!message.isRead()) {
                    conv.setUnreadCount(conv.getUnreadCount() + 1);
                }
            }
        }
        List<BaseMessage> convList = new ArrayList<>();
        for (Map.Entry<String, BaseMessage> entry : map.entrySet()) {
            convList.add(entry.getValue());
        }
        // 先按照时间排序
        Collections.sort(convList, (o1, o2) -> Long.compare(o2.getSentTime(), o1.getSentTime()));
        // 然后按照置顶排序
        Collections.sort(convList, (o1, o2) -> {
           if (o1.isTop() == o2.isTop()) {
               return 0;
           }
           if (o1.isTop() && !o2.isTop()) {
               return -1;
           }
           return 1;
        });
        return convList;
    }

    public static void connect(String token) {
        // The client is disconnected first in every case, so an empty token leaves it
        // disconnected. A successful connect posts bus codes 1 and 2, and errors are ignored.
        RongIMClient.getInstance().disconnect();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                BusRegistry.post(1);
                BusRegistry.post(2);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {

            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    public static int getUnreadCount() {
        // Builds the full conversation list only to sum its unread counts.
        int unread = 0;
        List<BaseMessage> conversationList = getConversationList();
        for (BaseMessage conv : conversationList) {
            unread += conv.getUnreadCount();
        }
        return unread;
    }

    public static void deleteConversation(String targetId) {
        QueryBuilder<MessageBean> query = DaoManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(withUserSuffix(targetId)), new WhereCondition[0]);
        List<MessageBean> result = query.list();
        // Deletes every row of the target in one transaction, and posts no bus event.
        DaoManager.getInstance().getMessageBeanDao().deleteInTx(result);
    }

    private static String withUserSuffix(String targetId) {
        return targetId + getUserSuffix();
    }

    private static void registerMessageTypes() {
        try {
            RongIMClient.registerMessageType(ImCustomMessage.class);
            RongIMClient.registerMessageType(CustomMessage.class);
        } catch (AnnotationNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static List<io.rong.imlib.model.Message> getMessageHistory(String targetId) {
        List<io.rong.imlib.model.Message> history = new ArrayList<>();
        QueryBuilder<MessageBean> query = DaoManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(withUserSuffix(targetId)), new WhereCondition[0]);
        query.orderAsc(new Property[]{MessageBeanDao.Properties.SentTime});
        List<MessageBean> results = query.list();
        if (results != null && results.size() > 0) {
            for (MessageBean result : results) {
                io.rong.imlib.model.Message message = new io.rong.imlib.model.Message();
                message.setTargetId(targetId);
                // Local rows get negative message IDs: row id 5 becomes -5.
                message.setMessageId(-result.getId().intValue());
                message.setMessageDirection(result.isSend() ? io.rong.imlib.model.Message.MessageDirection.SEND : io.rong.imlib.model.Message.MessageDirection.RECEIVE);
                message.setSentTime(result.getSentTime());
                message.setReceivedTime(result.getReceivedTime());
                // Direction and sender follow the stored isSend flag, and the conversation type is
                // always private.
                message.setSenderUserId(result.isSend() ? UserSession.getUserId() : targetId);
                message.setContent(createMessage(result.getMessageType(), result.getContent()));
                message.setConversationType(Conversation.ConversationType.PRIVATE);
                history.add(message);
            }
        }
        return history;
    }

    public static void fetchImToken() {
        // Repeated calls while a request is pending do nothing.
        if (syncing) return;
        syncing = true;
        ApiClient
                .createService(UserApi.class)
                .registerRongCloud()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<UserBean>>() {
                    @Override
                    public void onNext(GenericResponse<UserBean> res) {
                        super.onNext(res);
                        syncing = false;
                        // Only the IM token is copied onto the current user, which keeps its other
                        // fields. With no current user, the returned user is stored whole. The
                        // client then reconnects with the new token. A failed response just clears
                        // the flag.
                        if (res.isSuccess() && res.result != null) {
                            UserBean user = UserSession.getUser();
                            UserBean newUser = res.result;
                            if (user != null) {
                                user.setRongCloudTk(newUser.getRongCloudTk());
                                newUser = user;
                            }
                            UserSession.updateUser(newUser, true);
                            connect(newUser.getRongCloudTk());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        syncing = false;
                    }
                });
    }

    public static void registerReceiveListener() {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPkg, boolean offline) {
                BusRegistry.post(1);
                BusRegistry.post(2);
                BusRegistry.postMessage(message, offline);
                NotifyMgr.notifyNewMessage(message);

                // custom message
                CustomMessageDispatcher.getInstance().dispatch(message.getContent(), offline);

                return false;
            }
        });
    }
}
