package com.landevik.video.utils;

import android.content.Context;

import com.landevik.video.analytics.AnalyticsManager;
import com.landevik.video.network.ApiClient;

public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The generated device id kept by the analytics provider (DeviceIdProvider). */
    public static String getDeviceId(Context context) {
        return AnalyticsManager.getUserId(context);
    }

    public static String getAndroidId(Context context) {
        return ApiClient.getAndroidId(context);
    }
}
