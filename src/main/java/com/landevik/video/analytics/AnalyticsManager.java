package com.landevik.video.analytics;

import android.content.Context;

import com.landevik.video.MeetCharmingApp;

import java.util.Map;

/**
 * Static facade over a single provider. Every forwarding method dereferences provider unchecked,
 * so calls before setProvider throw NullPointerException.
 */
public final class AnalyticsManager {
    private static AnalyticsProvider provider;
    /**
     * 获取应用程序的上下文
     * @return 应用程序的上下文
     */
    public static Context getAppContext() {
        return MeetCharmingApp.getAppContext();
    }

    /**
     * 获取分析提供者的渠道
     * @param context 用于获取渠道信息的上下文
     * @return 分析提供者的渠道
     */
    public static String getChannel(Context context) {
        return provider.getChannel(context);
    }

    /**
     * 设置分析提供者
     * @param provider 要设置的分析提供者
     */
    public static void setProvider(AnalyticsProvider provider) {
        // Replaces any earlier provider; calls from then on go to the new one.
        AnalyticsManager.provider = provider;
    }

    /**
     * 追踪事件
     * @param key 事件的关键字
     * @param data 事件的数据
     */
    public static void trackEvent(String key, Map<String, String> data) {
        provider.trackEvent(AnalyticsManager.getAppContext(), key, data);
    }

    /**
     * 获取分析提供者的用户ID
     * @param context 用于获取用户ID的上下文
     * @return 分析提供者的用户ID
     */
    public static String getUserId(Context context) {
        return provider.getUserId(context);
    }
}
