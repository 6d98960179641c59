/*
 * Envelope whose result key is deserialized to type T alongside the base message.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class GenericResponse<T> extends BaseResponse {
    @SerializedName("result")
    public T result;
}
