/*
 * Contract for an analytics backend: event reporting, plus channel and user-id lookups that take a
 * Context.
 */
package com.landevik.video.analytics;

import android.content.Context;

import java.util.Map;

public interface AnalyticsProvider {

    void trackEvent(Context context, String key, Map<String, String> data);

    String getChannel(Context context);

    String getUserId(Context context);

}
