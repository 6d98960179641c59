/*
 * A user's coin count and VIP time, read from JSON.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class UserAssets {
    @SerializedName("coin")
    private int coin;
    @SerializedName("vip")
    private long vipTime;

    public int getCoin() {
        return coin;
    }

    public long getVipTime() {
        return vipTime;
    }

    /**
     * Only coin can change locally after parsing; vipTime has no setter.
     */
    public void setCoin(int coin) {
        this.coin = coin;
    }
}
