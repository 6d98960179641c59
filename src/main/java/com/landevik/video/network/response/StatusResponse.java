/*
 * Bare status holder; unlike BaseResponse subclasses it carries no message envelope.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    public int status;
}
