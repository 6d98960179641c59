/*
 * Initializes CanonSdk with the application context rather than the context passed in, and
 * swallows any exception the init call throws.
 */
package com.landevik.video.utils;

import android.content.Context;

import com.vendor.canon.CanonSdk;

public class CanonInitializer {
    public static void initCanon(Context context) {
        Context applicationContext = context.getApplicationContext();
        try {
            CanonSdk.init(applicationContext, false);
        } catch (Exception ignored) {
        }
    }
}
