/*
 * Handles the server's answer to a delayed call check: only when the response is non-null and its
 * result is true does the incoming call screen open for the task's chat id and peer; otherwise
 * nothing is shown.
 */
package com.landevik.video.im;

import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.ui.videochat.CallType;

class BeingCallCallback extends SimpleObserver<GenericResponse<Boolean>> {
    final BeingCallTask task;

    BeingCallCallback(BeingCallTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(GenericResponse<Boolean> response) {
        super.onSuccess(response);
        if (response != null && response.result) {
            CallMessageHandler.launchCallScreen(task.chatId, task.peerInfo, CallType.BEINGCALL);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }
}
