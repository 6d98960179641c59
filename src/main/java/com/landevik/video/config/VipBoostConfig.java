/*
 * VIP page and boost settings read from the stored remote JSON, with a default instance returned
 * when nothing usable is stored.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

public class VipBoostConfig {

    /** 是否在VIP页面显示总价 */
    @SerializedName("vip_show_total_price")
    public boolean vipShowTotalPrice = true;

    @SerializedName("boost_me_time")
    public int boostMeTime = 48;

    public static VipBoostConfig get() {
        VipBoostConfig config = RemoteConfigLoader.loadFromStore("CA_100002", VipBoostConfig.class);
        return config == null ? new VipBoostConfig() : config;
    }
}
