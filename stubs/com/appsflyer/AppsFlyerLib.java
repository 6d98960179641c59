// Stand-in for AppsFlyer 5.x (com.appsflyer): keeps the settings and the events it is given and
// sends nothing. The AppsFlyer id is made once per process.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final String appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    private String devKey;
    private String customerUserId;
    private boolean debugLog;
    private boolean collectImei;
    private boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    /** conversionListener: the app passes none. */
    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        events.add(new AbstractMap.SimpleEntry<>(eventName, values));
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUid;
    }

    /** The events tracked so far (name and values), oldest first (for a test to read). */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
