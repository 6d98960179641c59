package com.landevik.video.im;

import android.widget.Toast;

import com.landevik.video.MeetCharmingApp;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

public final class ConversationCallback extends RongIMClient.ResultCallback<Conversation> {
    final String[] hellos;
    final int index;
    final String receiverUserId;

    ConversationCallback(String[] hellos, int index, String receiverUserId) {
        this.hellos = hellos;
        this.index = index;
        this.receiverUserId = receiverUserId;
    }

    @Override
    public void onSuccess(Conversation conversation) {
        TextMessage textMessage = TextMessage.obtain(this.hellos[this.index]);
        String userId = this.receiverUserId.toString();
        ImMessageHelper.sender.insertOutgoing(userId, textMessage, true);
        Toast.makeText(MeetCharmingApp.getContext(), this.hellos[this.index], Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
    }
}
