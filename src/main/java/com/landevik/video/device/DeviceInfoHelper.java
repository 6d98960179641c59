/*
 * Holds one shared, public and mutable Properties object as a static lookup table; the class
 * cannot be instantiated.
 */
package com.landevik.video.device;

import java.util.Properties;

/**
 * Where the code reads the strings it hides (SDK keys). They are not recovered here: the
 * properties hold nothing, so every lookup gives null.
 */
public final class DeviceInfoHelper {

    public static Properties properties = new Properties();

    private DeviceInfoHelper() {
    }
}
