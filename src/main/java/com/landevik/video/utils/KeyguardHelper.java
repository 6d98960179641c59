/*
 * Reports whether the device keyguard is currently locked, querying the system KeyguardManager
 * through the app-wide context on every call.
 */
package com.landevik.video.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.landevik.video.MeetCharmingApp;

public class KeyguardHelper {
    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) MeetCharmingApp.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }
}
