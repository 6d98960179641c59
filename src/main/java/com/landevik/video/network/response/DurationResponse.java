/*
 * Reply carrying a maximum duration, with a check for the same limit-reached code that
 * ChatStartResponse uses.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class DurationResponse extends BaseResponse {

    @SerializedName("result")
    public DurationInfo result;

    public boolean isLimitReached() {
        return (message != null && message.code == 7001);
    }

    @Override
    public boolean isSuccess() {
        return message != null && message.code == CODE_SUCCESS;
    }

    public static class DurationInfo {
        /**
         * Zero when the key is absent, as the Gson default for long.
         */
        @SerializedName("maxDuration")
        public long maxDuration;
    }
}
