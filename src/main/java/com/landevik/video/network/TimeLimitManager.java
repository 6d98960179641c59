/*
 * Holds a lazily created singleton that records a duration together with the time it was applied.
 * It persists the pair as a comma-separated preference and tells weakly held listeners about the
 * change. applyExpiry accepts only the first positive numeric value while the state is unset.
 */
package com.landevik.video.network;

import android.text.TextUtils;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.utils.webcontext.ThreadUtils;

import java.util.WeakHashMap;

public class TimeLimitManager {

    public static TimeLimitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final TimeLimitManager INSTANCE = new TimeLimitManager();
    }

    private static class State {
        private boolean unset = true;

        State() {
            // Checks that the stored value has the form written by the other constructor: two
            // comma-separated parts that each parse as a long.
            String val = PrefStore.getStringPref("ca_kstr", null);
            if (!TextUtils.isEmpty(val)) {
                String[] fracs = val.split(",");
                if (fracs.length == 2) {
                    try {
                        Long.parseLong(fracs[0]);
                        Long.parseLong(fracs[1]);
                        return;
                    } catch (Exception ignored) {
                    }
                }
            }

            System.currentTimeMillis();
        }

        State(long duration, long timestamp) {
            PrefStore.putStringPref("ca_kstr", duration + "," + timestamp);

            this.unset = false;
        }
    }

    public interface Listener {
        /**
         * 当时间限制变动时的通知接口
         */
        void onStateChanged(State state);
    }

    private volatile State state;
    /**
     * Weak keys let a listener drop out once nothing else references it; only the keys are ever
     * read.
     */
    private WeakHashMap<Listener, Object> listeners;

    private TimeLimitManager() {
        this.state = new State();
        this.listeners = new WeakHashMap<>();
    }

    private void notifyListeners() {
        for (Listener listener : listeners.keySet()) {
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    public void applyExpiry(String expires) {
        if (!state.unset) {
            return;
        }

        long duration = 0;
        try {
            // A null or non-numeric string throws here and leaves duration at 0, so the check
            // below rejects it along with "0" and negative values; "30" is stored as "30,<current
            // millis>".
            duration = Long.parseLong(expires);
        } catch (Exception ignored) {
        }

        if (duration <= 0) {
            return;
        }

        state = new State(duration, System.currentTimeMillis());
        ThreadUtils.postMain(this::notifyListeners);
    }
}
