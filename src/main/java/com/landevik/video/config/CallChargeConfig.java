/*
 * Call-charge settings decoded from the stored remote JSON. get() returns a default instance when
 * the stored value is missing or cannot be parsed.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class CallChargeConfig {

    @SerializedName("enable")
    public boolean enabled = true;

    @SerializedName("time_limit")
    public long timeLimit = 120L;

    /** 钱包显示的索引 */
    @SerializedName("wallet_index")
    public int walletIndex = 2;

    /** 支付方式的索引 */
    @SerializedName("charge_index")
    public int chargeIndex = 2;

    /** App 启动时的显示次数上限 */
    @SerializedName("app_start_show_limit")
    public int appStartShowLimit = 3;

    /** App 启动时的显示间隔 */
    @SerializedName("app_start_show_interval")
    public float appStartShowInterval = 3;

    /** The coin-shortage count at which the benefit offer is shown instead (PaymentGate) */
    @SerializedName("trigger_time")
    public long triggerTime = 1L;

    public static CallChargeConfig get() {
        return RemoteConfigLoader.loadOrCreate("CA_100004", CallChargeConfig.class, CallChargeConfig::new);
    }

    /**
     * A negative index is replaced by 1, not 0, so a stored charge_index or wallet_index of -1
     * reads back as 1. Zero and positive values pass through unchanged; getWalletIndex applies the
     * same rule.
     */
    public int getChargeIndex() {
        return chargeIndex < 0 ? 1 : chargeIndex;
    }

    public int getWalletIndex() {
        return walletIndex < 0 ? 1 : walletIndex;
    }

    public long getTriggerTime() {
        return triggerTime;
    }
}
