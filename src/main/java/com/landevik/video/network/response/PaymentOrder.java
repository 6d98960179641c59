/*
 * Gson model of a created payment order: a payment URL, a merchant transaction number and a trade
 * number.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class PaymentOrder {
    @SerializedName("url")
    public String payUrl;
    @SerializedName("merTransNo")
    public String merchantTransNo;
    @SerializedName("tradeNo")
    public String tradeNo;
}
