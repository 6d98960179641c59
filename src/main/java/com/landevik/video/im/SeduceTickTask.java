package com.landevik.video.im;

final class SeduceTickTask implements Runnable {
    final boolean paid;

    SeduceTickTask(boolean paid) {
        this.paid = paid;
    }

    @Override
    public final void run() {
        SeduceManager.controller.fetchSeduceMessages(this.paid);
    }
}
