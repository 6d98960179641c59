/*
 * Payment configuration parsed from JSON saved in preferences, with checks for which payment kind
 * is set.
 */
package com.landevik.video.network.response;

import android.text.TextUtils;

import com.landevik.video.cache.PrefStore;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PayConfig {
    @SerializedName("payKind")
    public String payKind = "";

    /**
     * Returns a default instance, with payKind and icon empty, when the stored value is missing,
     * empty or fails to parse.
     */
    public static PayConfig load() {
        String content = PrefStore.getStringPref("k_currency_info", "");
        if (TextUtils.isEmpty(content)) {
            return new PayConfig();
        }
        try {
            Gson gson = new Gson();
            return gson.fromJson(content, PayConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PayConfig();
    }

    @SerializedName("icon")
    public String icon = "";

    public boolean isMyCardPay(){
        // Exact, case-sensitive match. Calling equals on the literal means a null payKind gives
        // false, not an exception.
        return "PAY_MYCARD".equals(payKind);
    }
    public boolean isCodaPay(){
        return "PAY_CODA".equals(payKind);
    }
     public boolean isMiddleEastPay(){
        return "PAY_MIDDLE_EAST".equals(payKind);
     }
    public boolean isPayssionPay() {
        return "PAY_PAYSSION".equals(payKind);
    }
}
