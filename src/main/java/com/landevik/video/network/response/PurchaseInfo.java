/*
 * Gson model pairing a purchased product ID with its purchase token.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class PurchaseInfo {

    @SerializedName("productId")
    public String productId;

    @SerializedName("purchaseToken")
    public String purchaseToken;
}
