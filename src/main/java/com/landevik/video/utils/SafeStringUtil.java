/*
 * Reads device details from the shared DeviceInfoHelper properties, with one getProperty lookup
 * per getter. Each getter starts from an empty string and keeps it if the lookup throws, printing
 * the stack trace. A key the properties do not contain makes getProperty return null, and that
 * null is passed straight to the caller. Callers should therefore handle both an empty string and
 * null.
 */
package com.landevik.video.utils;

import com.landevik.video.device.DeviceInfoHelper;

public class SafeStringUtil {
    public static String getDeviceToken() {
        String deviceToken = "";
        try {
            deviceToken = DeviceInfoHelper.properties.getProperty("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceToken;
    }

    public static String getDeviceModel() {
        String deviceModel = "";
        try {
            deviceModel = DeviceInfoHelper.properties.getProperty("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    public static String getDeviceBrand() {
        String deviceModel = "";
        try {
            deviceModel = DeviceInfoHelper.properties.getProperty("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceModel;
    }

    public static String getDeviceSerial() {
        String serial = "";
        try {
            serial = DeviceInfoHelper.properties.getProperty("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static String getDeviceVersion() {
        String version = "";
        try {
            version = DeviceInfoHelper.properties.getProperty("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
