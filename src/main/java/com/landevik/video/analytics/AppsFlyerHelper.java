/*
 * Wraps the AppsFlyer SDK. initAppsFlyer configures and starts it once, and after that trackEvent
 * adds version and user fields to each event's map and reports it. Events sent before
 * initialization are dropped silently, so initAppsFlyer must run first.
 */
package com.landevik.video.analytics;

import com.appsflyer.AppsFlyerLib;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.BaseInfoHelper;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.SafeStringUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerHelper {

    /**
     * Set at the start of initAppsFlyer, before any SDK setup; it guards against both repeated
     * init and tracking before init.
     */
    private static boolean initialized = false;

    public static void trackEvent(String key, Map<String, Object> data) {
        if (!initialized) {
            return;
        }
        if (data == null) {
            // A null map is replaced so the common fields can still be added; a caller's non-null
            // map is modified in place.
            data = new HashMap<>();
        }
        data.put("ca_k_vn", "1.0.0");
        data.put("ca_k_vc", 943);
        data.put("ca_k_us", UserSession.getUserId());
        AppsFlyerLib.getInstance().trackEvent(MeetCharmingApp.getAppContext(), key, data);
        LogUtils.d("AppsFlyerHelper", "report af event, key: " + key + ", data: " + data);
    }

    public static void initAppsFlyer() {
        if (initialized) {
            return;
        }
        // Raised before the SDK calls, so any later call returns early even if the setup below
        // throws.
        initialized = true;

        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setDebugLog(false);
        //设置用户标识ID
        appsFlyerLib.setCustomerUserId(BaseInfoHelper.getCustomerUserId(MeetCharmingApp.getAppContext()));
        //不采集IMEI
        appsFlyerLib.setCollectIMEI(false);
        appsFlyerLib.init(SafeStringUtil.getDeviceModel(), null, MeetCharmingApp.getAppContext());

        appsFlyerLib.startTracking(MeetCharmingApp.getInstance());

    }

    /**
     * Reads the SDK's id for this install through the app context; it does not check the
     * initialized flag.
     */
    public static String getAppsFlyerUid() {
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        return appsFlyerLib.getAppsFlyerUID(MeetCharmingApp.getAppContext());
    }
}
