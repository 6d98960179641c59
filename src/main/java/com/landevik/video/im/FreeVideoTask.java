package com.landevik.video.im;

import com.landevik.video.network.response.FreeVideoInfo;

final class FreeVideoTask implements Runnable {
    final FreeVideoInfo freeVideoInfo;

    FreeVideoTask(FreeVideoInfo freeVideoInfo) {
        this.freeVideoInfo = freeVideoInfo;
    }

    @Override
    public final void run() {
        SeduceManager.controller.removeFreeVideo(this.freeVideoInfo);
    }
}
