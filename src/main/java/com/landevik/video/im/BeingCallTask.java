/*
 * Runnable posted for offline call invites; when run, it asks the chat service to validate the
 * chat id on an IO thread and hands the answer, on the main thread, to a BeingCallCallback that
 * holds this task.
 */
package com.landevik.video.im;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.api.ChatApi;
import com.landevik.video.ui.videochat.PeerInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

final class BeingCallTask implements Runnable {
    final String chatId;

    final PeerInfo peerInfo;

    BeingCallTask(String chatId, PeerInfo peerInfo) {
        this.chatId = chatId;
        this.peerInfo = peerInfo;
    }

    @Override
    public void run() {
        ApiClient.createService(ChatApi.class).validate(chatId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BeingCallCallback(this));
    }
}
