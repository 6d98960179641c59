/*
 * Gson model of a balance and an integer flag saying whether it can be exchanged.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class BalanceInfo {
    @SerializedName("balance")
    public long balance;
    @SerializedName("isExchange")
    public int exchangeable;

    public boolean isExchangeable() {
        // Only the value 1 counts as exchangeable; 0 or any other number gives false.
        return exchangeable == 1;
    }
}
