/*
 * Static accessors over one private SharedPreferences file, which is opened lazily from the
 * application context on first use. Generic get and put methods wrap the typed SharedPreferences
 * calls, and named helpers pin fixed keys for refresh times, goods fetch time, currency, a
 * "ca_gf_li" string and per-event counters. Every write uses apply(), so the in-memory value
 * changes at once while the disk write is queued.
 */
package com.landevik.video.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.landevik.video.MeetCharmingApp;

public class PrefStore {

    /** The signed-in user's id, as the session holds it. */
    public static String getUserId() {
        return com.landevik.video.network.user.UserSession.getUserId();
    }

    public static int getIntPref(String key, int defValue) {

        return getPrefs().getInt(key, defValue);
    }

    public static long getLastRefreshTime() {
        // Returns 0 when no refresh time has been stored.
        return getLongPref("ca_k_baby_last_refresh_time", 0);
    }

    public static void setLastRefreshTime(long time) {
        putLongPref("ca_k_baby_last_refresh_time", time);
    }

    /**
     * Cached by the first getPrefs call and shared by every accessor.
     */
    private static SharedPreferences prefs;

    public static void setGfList(String gfList) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putString("ca_gf_li", gfList).apply();
    }

    public static boolean containsKey(String key) {

        return getPrefs().contains(key);
    }

    public static boolean getBooleanPref(String key, boolean def) {

        return getPrefs().getBoolean(key, def);
    }

    public static int getKepcpCounter(String eventName) {
        // A counter that was never stored reads as 1.
        return getIntPref("ca_kepcp_" + eventName, 1);
    }

    public static long getGoodsFetchTime() {
        // Returns 0 when no fetch time has been stored.
        return getLongPref("ca_goods_fetch_time", 0);
    }

    public static void setGoodsFetchTime(long t) {
        putLongPref("ca_goods_fetch_time", t);
    }

    public static void putBooleanPref(String key, boolean pref) {

        getPrefs().edit().putBoolean(key, pref).apply();
    }

    public static long getLongPref(String name, long defValue) {
        return getPrefs().getLong(name, defValue);
    }

    public static void putStringPref(String name, String pref) {
        getPrefs().edit().putString(name, pref).apply();
    }

    public static void putIntPref(String name, int pref) {
        getPrefs().edit().putInt(name, pref).apply();
    }

    public static String getStringPref(String name, String defValue) {
        return getPrefs().getString(name, defValue);
    }

    public static String getCurrency() {

        // Returns an empty string when no currency has been stored.
        return getStringPref("k_gp_currency", "");
    }

    public static void setKepcpCounter(String eventName, int counter) {
        putIntPref("ca_kepcp_" + eventName, counter);
    }

    public static void incrementKepcpCounter(String eventName) {
        // Read and write are separate steps; for example, an absent counter reads 1 and is stored
        // as 2.
        setKepcpCounter(eventName, getKepcpCounter(eventName) + 1);
    }

    private static SharedPreferences getPrefs() {
        // Double-checked locking: the outer check skips the lock once the prefs are cached, and
        // the inner check stops two racing threads from both opening the file.
        if (prefs == null) {
            synchronized (PrefStore.class) {
                if (prefs == null) {
                    prefs = MeetCharmingApp.getAppContext().getSharedPreferences("ca_nm_pref_configs", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void putLongPref(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * Alias of putStringPref.
     */
    public static void putString(String key, String value) {
        putStringPref(key, value);
    }

    /**
     * Alias of getBooleanPref.
     */
    public static boolean getBoolean(String key, boolean def) {
        return getBooleanPref(key, def);
    }

    /** Removes the "ca_kepcp_" counter of this event, so it reads as 1 again. */
    public static void clear(String eventName) {
        getPrefs().edit().remove("ca_kepcp_" + eventName).apply();
    }
}
