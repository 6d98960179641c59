/*
 * Downloads remote config and stores each top-level entry of its data object as a string
 * preference. The config classes turn a stored entry back into a typed object. fetchRemoteConfig
 * throttles requests with two preferences, the last fetch time and a server-chosen interval in
 * seconds. The load methods read only the preferences, so they give defaults until a fetch has
 * saved the matching key.
 */
package com.landevik.video.config;

import android.os.Process;
import android.text.TextUtils;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.AppsFlyerHelper;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.utils.ClickUtils;
import com.landevik.video.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigLoader {

    /**
     * With no stored text, the class's no-arg constructor supplies the field defaults. Null is
     * returned only if that reflection fails, or if the stored text cannot be parsed into the
     * class, because parse errors are swallowed.
     */
    public static <T> T loadFromStore(String key, Class<T> clazz) {
        String json = PrefStore.getStringPref(key, null);
        if (TextUtils.isEmpty(json)) {
            try {
                return clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                LogUtils.e("datapipe", e.getMessage());
            }
            return null;
        }
        T config = null;
        try {
            config = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * Same as loadFromStore, but a null result is replaced by the object factory creates.
     */
    public static <T> T loadOrCreate(String key, Class<T> clazz, Factory<T> factory) {
        T config = loadFromStore(key, clazz);
        // isInstance is false for null, so a missing or unparseable value falls back to the
        // factory.
        if (clazz.isInstance(config)) {
            return config;
        }
        return factory.create();
    }

    public static void fetchRemoteConfig() {
        long timeStamp = System.currentTimeMillis() - PrefStore.getLongPref("ca_k_dp_last", 0L);
        long interval = PrefStore.getIntPref("ca_k_dp_interval", 0) * 1000;
        // Fetches when the interval has passed, or when the elapsed time is negative, as after a
        // clock change. Example: an interval of 10800 s gives 10,800,000 ms. On a first run the
        // last time reads as 0, so the elapsed time is huge and it fetches.
        if (timeStamp < 0 || timeStamp > interval) {
            BaseActivity.enqueue(ApiClient.createService(UserApi.class).fetchCloudConfig(), new SimpleCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (result != null) {
                        // An empty or "null" body becomes {}, so the interval resets to three
                        // hours and no data is saved.
                        if (TextUtils.isEmpty(result) || "null".equals(result)) {
                            result = "{}";
                        }
                        JsonObject body = new JsonParser().parse(result).getAsJsonObject();
                        int interval = 3 * 60 * 60; // 3个小时更新一次
                        if (body.has("interval")) {
                            interval = body.get("interval").getAsInt();
                        }
                        PrefStore.putIntPref("ca_k_dp_interval", interval);
                        if (body.has("data")) {
                            JsonObject dataJson = body.get("data").getAsJsonObject();
                            saveRemoteData(dataJson.toString());
                        }
                    }
                    // The timestamp is written only on success. onError leaves it alone, so the
                    // next call tries again at once.
                    PrefStore.putLongPref("ca_k_dp_last", System.currentTimeMillis());
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public static void saveRemoteData(String json) {
        String processName = ClickUtils.getProcessName(Process.myPid());
        try {
            JSONObject jo = new JSONObject(json);
            for (Iterator<String> it = jo.keys(); it.hasNext();) {
                String key = it.next();
                // getString also returns a nested object as its JSON text, which is what the
                // config classes later parse.
                String value = jo.getString(key);
                // This check runs before the put, so the event fires only the first time this key
                // is saved. It also fires only in the process named after the package.
                if (TextUtils.isEmpty(PrefStore.getStringPref(key, null)) && TextUtils.equals(key, "CA_100001")
                        && TextUtils.equals(processName, MeetCharmingApp.getInstance().getPackageName())) {
                    AppsFlyerHelper.trackEvent("ca_act_datapipe_succ", new HashMap<>());
                }
                PrefStore.putStringPref(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @FunctionalInterface
    public interface Factory<T> {
        T create();
    }
}
