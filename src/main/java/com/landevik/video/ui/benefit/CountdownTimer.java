package com.landevik.video.ui.benefit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时工具类
 */
public abstract class CountdownTimer {

    /**
     * onTick and onFinish run on the looper's thread. Without a looper each timer starts its own
     * HandlerThread, which cancel() quits, so such a timer is not started again once cancelled.
     */
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler;
    private HandlerThread handlerThread;
    /**
     * Read and written only under this instance's lock. A tick that waits on the lock while
     * cancel() runs still sees the flag and returns.
     */
    private volatile boolean cancelled = false;

    private long finishTime;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this(millisInFuture, countDownInterval, null);
    }

    public CountdownTimer(final long millisInFuture, final long countDownInterval, Looper looper) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        if (looper == null) {
            handlerThread = new HandlerThread("CountdownSubThread");
            handlerThread.start();
            looper = handlerThread.getLooper();
        }
        this.handler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {

                // This is the same lock as start() and cancel(), so once cancel() returns no
                // further onTick or onFinish runs.
                synchronized (CountdownTimer.this) {
                    if (cancelled) {
                        return;
                    }

                    // elapsedRealtime does not jump when the wall clock is changed, so the end
                    // time set in start() holds.
                    final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to execute
                        long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                        // Example with a 250 ms interval: a 600 ms onTick gives -350, and adding
                        // 250 twice gives 150, keeping ticks on the interval grid. With 100 ms
                        // left and a 10 ms tick, the wait is 90 ms, so onFinish is on time.
                        long delay = countDownInterval - tickDuration;

                        // special case: user's onTick took more than interval to complete, skip to next interval
                        if (millisLeft < countDownInterval) delay = millisLeft - tickDuration;
                        else while (delay < 0) delay += countDownInterval;
                        // The remainder branch goes negative when onTick outlasts the time left.
                        if(delay < 0) {
                            delay = 0;
                        }
                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        };
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Start the countdown.
     */
    public final synchronized CountdownTimer start() {
        cancelled = false;
        // With zero or negative time, onFinish runs at once on the caller's thread, not the
        // looper's.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        finishTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }
}
