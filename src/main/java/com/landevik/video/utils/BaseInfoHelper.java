package com.landevik.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.landevik.video.analytics.AnalyticsManager;

import java.util.Locale;

/**
 * Device values sent with every request (language, device token, locale, network type, operator)
 * and the customer id given to AppsFlyer.
 */
public final class BaseInfoHelper {

    private BaseInfoHelper() {
    }

    /** The device token: the id DeviceIdProvider generates and keeps. */
    public static String getToken(Context context) {
        return AnalyticsManager.getUserId(context);
    }

    public static String getCustomerUserId(Context context) {
        return getToken(context);
    }

    /** Language code, e.g. "en". */
    public static String getLc(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** Language and country, e.g. "en_US". */
    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    /** "wifi", "mobile", another network's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /** The mobile network operator's code (MCC+MNC), or "" without one. */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}
