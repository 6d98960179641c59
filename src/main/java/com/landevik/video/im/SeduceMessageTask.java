package com.landevik.video.im;

import com.landevik.video.network.response.BabyInfo;

final class SeduceMessageTask implements Runnable {
    final BabyInfo seduceMsg;
    final BabyInfo.MessageItem item;

    SeduceMessageTask(BabyInfo seduceMsg, BabyInfo.MessageItem item) {
        this.seduceMsg = seduceMsg;
        this.item = item;
    }

    @Override
    public final void run() {
        SeduceManager.controller.deliverSeduceMessage(this.seduceMsg.getBabyId(), this.item);
    }
}
