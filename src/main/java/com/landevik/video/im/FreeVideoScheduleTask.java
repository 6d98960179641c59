package com.landevik.video.im;

import com.landevik.video.network.response.FreeVideoInfo;

final class FreeVideoScheduleTask implements Runnable {
    final FreeVideoInfo freeVideoInfo;

    FreeVideoScheduleTask(FreeVideoInfo freeVideoInfo) {
        this.freeVideoInfo = freeVideoInfo;
    }

    @Override
    public final void run() {
        SeduceManager.controller.removeFreeVideo(this.freeVideoInfo);
    }
}
