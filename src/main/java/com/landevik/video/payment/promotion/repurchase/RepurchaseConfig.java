/*
 * Keeps the per-user state of the repurchase offer in PrefStore and reads the offer's remote
 * settings and products. Every key has the current user id appended, so counts, times and flags
 * are kept separately per account. The first-time flag and the flow switch work as a pair:
 * markShown ends the first-time phase, and markFlowEnabled starts the throttled phase that
 * isFlowEnabled reports.
 */
package com.landevik.video.payment.promotion.repurchase;

import androidx.lifecycle.LiveData;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.AppStartPopupConfig;
import com.landevik.video.network.NetworkBoundResource;
import com.landevik.video.network.Resource;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;

import java.util.List;

public class RepurchaseConfig {
    private static final String KEY_SHOWN_TIME = "ca_koudstoas";
    private static final String KEY_SHOW_COUNT = "ca_koudscoas";
    private static final String KEY_CONFIG_ENABLED = "ca_koursoas";

    private static final String KEY_FIRST_TIME_SHOWN = "ca_koursoncdc";


    public static void setShownCount(int count) {
        PrefStore.putIntPref(KEY_SHOW_COUNT + UserSession.getUserId(), count);
    }

    public static boolean isFlowEnabled() {
        // True only after markFlowEnabled stores 1; any other value, or no value, reads as false.
        return PrefStore.getIntPref(KEY_CONFIG_ENABLED + UserSession.getUserId(), 0) == 1;
    }

    public static boolean isFirstTime() {
        // True until markShown stores 1, including for a user with nothing stored yet.
        return PrefStore.getIntPref(KEY_FIRST_TIME_SHOWN + UserSession.getUserId(), 0) == 0;
    }

    public static void markShown() {
        PrefStore.putIntPref(KEY_FIRST_TIME_SHOWN + UserSession.getUserId(), 1);
    }

    public static void markFlowEnabled() {
        PrefStore.putIntPref(KEY_CONFIG_ENABLED + UserSession.getUserId(), 1);
    }

    public static long getLastShownTime() {
        // 0 when the offer has never been shown, so the interval check passes on the first
        // display.
        return PrefStore.getLongPref(KEY_SHOWN_TIME + UserSession.getUserId(), 0L);
    }

    public static AppStartPopupConfig getRemoteConfig() {
        return AppStartPopupConfig.get();
    }

    public static LiveData<Resource<List<VipProduct>>> fetchOneFreeProducts() {
        // Loads the product list for this scene in the stored currency; RepurchaseManager keeps
        // the result and calls this again only when needed.
        return NetworkBoundResource.load(UserApi.class, api -> api.fetchPayCurrenciesByScene("GETONEFREE", PrefStore.getCurrency()));
    }

    public static int getShownCount() {
        return PrefStore.getIntPref(KEY_SHOW_COUNT + UserSession.getUserId(), 0);
    }

    public static boolean isConfigEnabled() {
        // The remote switch is read on every call; nothing is cached here.
        return getRemoteConfig().enabled;
    }

    public static void recordShownTime() {
        PrefStore.putLongPref(KEY_SHOWN_TIME + UserSession.getUserId(), System.currentTimeMillis());
    }
}
