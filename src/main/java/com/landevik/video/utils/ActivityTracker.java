package com.landevik.video.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's live activities (registered by the Application), whether the app is in the
 * foreground, and a periodic tick for listeners.
 */
public final class ActivityTracker {

    /** Called every TICK_INTERVAL_MS while registered; the flag is whether the app is in the foreground. */
    public interface TickListener {
        void onTick(boolean foreground);
    }

    static final long TICK_INTERVAL_MS = 60_000L;

    /** Live activities, oldest first; the last one is the top. */
    private static final List<Activity> activities = new ArrayList<>();
    private static final List<TickListener> tickListeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int startedCount;

    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean foreground = isAppForeground();
            for (TickListener listener : tickListeners) {
                listener.onTick(foreground);
            }
            if (!tickListeners.isEmpty()) {
                mainHandler.postDelayed(this, TICK_INTERVAL_MS);
            }
        }
    };

    private ActivityTracker() {
    }

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activities.remove(activity)) {
                    activities.add(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount = Math.max(0, startedCount - 1);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /** The most recently created or resumed live activity, or null. */
    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    /** True while at least one activity is started. */
    public static boolean isAppForeground() {
        return startedCount > 0;
    }

    public static boolean isAppInForeground() {
        return isAppForeground();
    }

    /** Finishes every live activity. */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** The first listener starts the tick; the tick stops once none is left. */
    public static void addTickListener(TickListener listener) {
        if (listener == null || tickListeners.contains(listener)) {
            return;
        }
        tickListeners.add(listener);
        if (tickListeners.size() == 1) {
            mainHandler.removeCallbacks(tick);
            mainHandler.postDelayed(tick, TICK_INTERVAL_MS);
        }
    }

    public static void removeTickListener(TickListener listener) {
        tickListeners.remove(listener);
        if (tickListeners.isEmpty()) {
            mainHandler.removeCallbacks(tick);
        }
    }
}
