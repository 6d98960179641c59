/*
 * Returns true when the calling thread's Looper is the main Looper. A thread with no Looper gives
 * false, because equals(null) is false.
 */
package com.landevik.video.utils;

import android.os.Looper;

public class ThreadUtil {
    public static boolean isMainThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper.equals(myLooper);
    }
}
