/*
 * Static shorthands that report analytics events through AnalyticsManager, plus a user-type code
 * derived from VIP status and balance. The show helpers prefix the page name with "ca_show_" and
 * the click helper with "ca_click_". The remaining helpers pass the key unchanged, and logEvent
 * without a map sends null parameters.
 */
package com.landevik.video.analytics;

import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.CommonConfigUtil;

import java.util.Map;

public final class EventReportKt {

    private EventReportKt() {}

    /**
     * 返回用户类型代码。
     *
     * @return 用户类型代码。
     * VIP用户：余额大于视频聊天价格时返回“1”，否则返回“2”。
     * 非VIP用户：余额大于视频聊天价格时返回“5”，否则返回“6”。
     */
    public static final String getUserTypeCode() {
        // 获取公共配置。如果为空，则赋值为默认配置
        VideoChatConfig mConfig = CommonConfigUtil.getCommonConfig();
        // Without a fetched config, the price defaults to 30.
        if (mConfig == null) {
            mConfig = new VideoChatConfig();
            mConfig.videoChatPrice=30;
        }

        String userType;
        if (UserSession.isVip()) {
            // The comparison is strict: with a price of 30, a VIP with a balance of 30 gets "2",
            // while one with 31 gets "1".
            userType = UserSession.getBalance() > mConfig.videoChatPrice ? "1" : "2";
        } else {
            userType = UserSession.getBalance() > mConfig.videoChatPrice ? "5" : "6";
        }
        return userType;
    }

    /**
     * 跟踪展示事件
     * @param page 展示事件的名称
     */
    public static final void trackShow(String page) {
        // Null data reaches the provider, and DeviceIdProvider then logs the event without
        // parameters.
        AnalyticsManager.trackEvent("ca_show_" + page, null);
    }

    /**
     * 跟踪点击事件
     *
     * @param page       点击事件所在页面的名称
     * @param params  点击事件携带的自定义参数
     */
    public static final void trackClick(String page, Map<String, String> params) {
        AnalyticsManager.trackEvent("ca_click_" + page, params);
    }

    /**
     * 跟踪自定义事件
     *
     * @param key 自定义事件的名称
     * @param param  自定义事件的参数
     */
    public static final void trackEvent(String key, Map<String, String> param) {
        AnalyticsManager.trackEvent(key, param);
    }

    /**
     * 跟踪展示事件
     *
     * @param page      展示事件的名称
     * @param param         展示事件的参数
     */
    public static final void trackShowWithParams(String page, Map<String, String> param) {
        AnalyticsManager.trackEvent("ca_show_" + page, param);
    }

    /** Reports an event under this exact key (no prefix). */
    public static final void reportEvent(String key, Map<String, String> param) {
        trackEvent(key, param);
    }

    /**
     * Same as trackEvent with no parameters.
     */
    public static final void logEvent(String key) {
        trackEvent(key, null);
    }

    public static final void logEvent(String key, Map<String, String> param) {
        trackEvent(key, param);
    }
}
