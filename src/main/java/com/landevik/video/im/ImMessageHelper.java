package com.landevik.video.im;

import android.content.Context;
import android.widget.Toast;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.im.message.MessageType;
import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.Random;

public final class ImMessageHelper {
    public static final MessageSender sender;

    static {
        sender = new MessageSender();
    }

    public static final class MessageSender {
        private MessageSender() {
        }

        public final void sendGreeting(String babyId) {
            Context context = MeetCharmingApp.getContext();
            String[] hellos = context.getResources().getStringArray(R.array.txt_hellos);
            int index = new Random().nextInt(hellos.length);
            if (UserSession.hasRongCloudTk()) {
                RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, babyId, new ConversationCallback(hellos, index, babyId));
                return;
            }
            RongImHelper.saveMessage(MessageType.TEXT, true, babyId, hellos[index]);
            BusRegistry.post(1);
            BusRegistry.post(2);
            Toast.makeText(MeetCharmingApp.getContext(), hellos[index], Toast.LENGTH_SHORT).show();
        }

        public final void insertOutgoing(String receiverUserId, MessageContent message, boolean refreshList) {
            RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, receiverUserId, Message.SentStatus.SENT, message, null);
            if (refreshList) {
                BusRegistry.post(1);
            }
        }
    }

    public static final void insertOutgoing(String receiverUserId, MessageContent message, boolean refreshList) {
        sender.insertOutgoing(receiverUserId, message, refreshList);
    }
}
