package com.landevik.video.network;

public class ApiException2 extends Exception {

    /**
     * Both arguments are dropped, so getMessage() returns null.
     */
    public ApiException2(int code, String message) {
    }
}
