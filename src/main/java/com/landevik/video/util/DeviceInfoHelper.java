package com.landevik.video.util;

/**
 * Where the code reads the strings it hides (country and region codes). They are not recovered
 * here: every lookup gives the empty string.
 */
public final class DeviceInfoHelper {

    public static final DeviceInfoHelper INSTANCE = new DeviceInfoHelper();

    private DeviceInfoHelper() {
    }

    public String getString(String key) {
        return "";
    }
}
