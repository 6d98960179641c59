package com.landevik.video.im;

import com.landevik.video.utils.ActivityTracker;

final class TickObserver implements ActivityTracker.TickListener {
    public static final TickObserver instance = new TickObserver();

    @Override
    public final void onTick(boolean foreground) {
        if (foreground) {
            SeduceManager.controller.scheduleNextSeduce();
        }
    }
}
