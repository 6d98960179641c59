/*
 * Gson model with one integer status, zero when the key is absent.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class StatusInfo {
    @SerializedName("status")
    public int status;
}
