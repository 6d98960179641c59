/*
 * Common envelope for server replies: Gson fills a message holding a numeric code and text, and
 * the predicates compare that code with fixed constants. Subclasses add a result field and further
 * code checks. When message is missing, every predicate returns false and the error getters fall
 * back to local defaults.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_LOGIN_ERROR = 1001;
    public static final int CODE_LOGIN_PASS_ERROR = 1002;
    public static final int CODE_OTHER_PLACE_LOGIN_ERROR = 1005;
    /**
     * Not a server code; getErrorCode returns it when no message was parsed.
     */
    public static final int CODE_LOCAL_ERROR = -1024;
    public static final int CODE_SERVER_ERROR = 500;
    public static final int CODE_PARAM_ERROR = 400;
    public static final int CODE_ALL_MATCHED = 3002;

    @SerializedName("message")
    public ResponseMessage message;


    public boolean isSuccess() {
        return message != null && message.code == CODE_SUCCESS;
    }

    public boolean isExpire() {
        return (message != null && message.code == CODE_LOGIN_ERROR);
    }

    public boolean isPassError() {
        return (message != null && message.code == CODE_LOGIN_PASS_ERROR);
    }

    public boolean isKickedOut() {
        return (message != null && message.code == CODE_OTHER_PLACE_LOGIN_ERROR);
    }

    public boolean isAllCardMatched() {
        return (message != null && message.code == CODE_ALL_MATCHED);
    }

    public int getErrorCode() {
        // With no message, for example a body lacking that key, this returns -1024 rather than 0.
        return message == null ? CODE_LOCAL_ERROR : message.code;
    }

    public String getErrorMessage() {
        // This can still return null if the message exists but its text key was absent.
        return message == null ? "" : message.messageText;
    }

    /**
     * Shared no-op callback: enqueueing a call with it discards both the response and any failure.
     */
    public static final retrofit2.Callback<BaseResponse> EMPTY_CALLBACK = new retrofit2.Callback<BaseResponse>() {
        @Override
        public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {

        }

        @Override
        public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {

        }
    };

}
