/*
 * Listener a pay channel notifies with a plain success or failure.
 */
package com.landevik.video.pay;

public interface PayCallback {
    void onSuccess();
    void onFailure();
}
