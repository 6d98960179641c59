/*
 * A checked exception, so callers must catch or declare it.
 */
package com.landevik.video.network;

public class ApiException extends Exception {

    /**
     * Both arguments are dropped, so getMessage() returns null.
     */
    public ApiException(int code, String message) {
    }
}
