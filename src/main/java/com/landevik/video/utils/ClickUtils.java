package com.landevik.video.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.landevik.video.MeetCharmingApp;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

public final class ClickUtils {

    /** Clicks closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * True when the previous click was less than MIN_CLICK_INTERVAL_MS ago; the caller then
     * ignores the click.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS;
        if (!fast) {
            lastClickTime = now;
        }
        return fast;
    }

    /**
     * The name of the process with this pid, from the running app processes, else from
     * /proc/&lt;pid&gt;/cmdline; null when neither knows it.
     */
    public static String getProcessName(int pid) {
        Context context = MeetCharmingApp.getAppContext();
        ActivityManager am = context == null ? null
                : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buf, 0, end, StandardCharsets.UTF_8).trim() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
