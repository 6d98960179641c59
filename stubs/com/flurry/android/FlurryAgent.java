// Stand-in for Flurry (com.flurry.android): keeps its settings, the user id and the events it is
// given, and sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();
    private static String apiKey;
    private static String userId;

    private FlurryAgent() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        Map<String, String> values = parameters == null ? new HashMap<>() : new HashMap<>(parameters);
        events.add(new AbstractMap.SimpleEntry<>(eventId, values));
    }

    /** The events logged so far (name and parameters), oldest first (for a test to read). */
    public static synchronized List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static class Builder {
        private boolean dataSaleOptOut;
        private boolean captureUncaughtExceptions;
        private boolean includeBackgroundSessions;
        private int logLevel;
        private boolean logEnabled;
        private int performanceMetrics;

        public Builder withDataSaleOptOut(boolean optOut) {
            dataSaleOptOut = optOut;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withIncludeBackgroundSessionsInMetrics(boolean include) {
            includeBackgroundSessions = include;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withPerformanceMetrics(int metrics) {
            performanceMetrics = metrics;
            return this;
        }

        /**
         * Only the key is kept; the builder's settings and the context are ignored, where Flurry's
         * build starts the agent with them.
         */
        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
