/*
 * Flurry-backed analytics provider plus a locally derived device id. initAnalytics builds the
 * Flurry agent, installs a new instance as AnalyticsManager's provider and then fetches remote
 * config, so AnalyticsManager calls made before it runs find no provider. getUserId derives an id
 * from hardware on first use, stores it in PrefStore and returns the stored value afterwards.
 * trackEvent tags each Flurry event with the session's user id before logging it.
 */
package com.landevik.video.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.RemoteConfigLoader;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.SafeStringUtil;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import java.util.Map;
import java.util.UUID;

/**
 * 设备Id提供者
 */
public class DeviceIdProvider implements AnalyticsProvider {
    /**
     * 根据硬件信息生成设备 ID
     *
     * @return 设备 ID
     */
    private static String generateDeviceId() {
        String deviceUniqueIdentifier = null;
        int m = 10;
        // The fingerprint is "35" followed by the last digit of each Build string's length, so 15
        // characters in all; for example, a BOARD of length 12 contributes "2".
        String fingerprint = "35" + Build.BOARD.length() % m
                + Build.BRAND.length() % m
                + Build.CPU_ABI.length() % m
                + Build.DEVICE.length() % m
                + Build.DISPLAY.length() % m
                + Build.HOST.length() % m
                + Build.ID.length() % m
                + Build.MANUFACTURER.length() % m
                + Build.MODEL.length() % m
                + Build.PRODUCT.length() % m
                + Build.TAGS.length() % m
                + Build.TYPE.length() % m
                + Build.USER.length() % m;
        try {
            // SERIAL is read through reflection; if reading it or calling toString fails, the
            // catch block uses a fixed low half instead.
            deviceUniqueIdentifier = Build.class.getField("SERIAL").get(null).toString();
            // The fingerprint hash becomes the high 64 bits and the serial hash the low 64 bits,
            // with each int hash sign-extended to a long.
            UUID uuid = new UUID(fingerprint.hashCode(), deviceUniqueIdentifier.hashCode());
            // Removing the dashes leaves 32 hex digits.
            return uuid.toString().replace("-", "");
        } catch (Exception exception) {
            UUID uuid = new UUID(fingerprint.hashCode(), -905839116);
            return uuid.toString().replace("-", "");
        }
    }

    public static void initAnalytics(Context context) {
        recordInitSteps();
        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withDataSaleOptOut(false);
        builder.withCaptureUncaughtExceptions(true);
        builder.withIncludeBackgroundSessionsInMetrics(true);
        builder.withLogLevel(2);
        builder.withLogEnabled(false);
        builder.withPerformanceMetrics(FlurryPerformance.ALL);
        builder.build(context.getApplicationContext(), SafeStringUtil.getDeviceBrand());

        // The provider is installed only after Flurry is built, so events routed through
        // AnalyticsManager go to a configured agent.
        AnalyticsManager.setProvider(new DeviceIdProvider());
        RemoteConfigLoader.fetchRemoteConfig();
    }

    private static void recordStep(String stepId) {
    }

    public static void recordInitSteps() {
        recordStep("CA_100001");
        recordStep("CA_100002");
    }

    @Override
    public String getUserId(Context context) {
        // An empty stored value counts as missing, so a new id is generated and written back under
        // the same key.
        String userId = PrefStore.getStringPref("ca_key_tk", "");
        if (TextUtils.isEmpty(userId)) {
            userId = generateDeviceId();
            PrefStore.putStringPref("ca_key_tk", userId);
        }
        return userId;
    }

    @Override
    public String getChannel(Context context) {

        return "charmingu";
    }

    @Override
    public void trackEvent(Context context, String key, Map<String, String> data) {
        FlurryAgent.setUserId(UserSession.getUserId());
        // A null or empty map uses the parameterless logEvent.
        if (data == null || data.isEmpty()) {
            FlurryAgent.logEvent(key);
        } else {
            FlurryAgent.logEvent(key, data);
        }
    }
}
