/*
 * Identifies the device maker by lowercasing the build fields: vivo from Build.MANUFACTURER, and
 * Xiaomi or Redmi from Build.BRAND.
 */
package com.landevik.video.ui.permission;

import android.os.Build;
import android.text.TextUtils;

public class BrandUtils {

    public static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER;
        return TextUtils.equals(manufacturer.toLowerCase(), "vivo");
    }

    public static boolean isXiaomi() {
        String brand = Build.BRAND;
        return TextUtils.equals(brand.toLowerCase(), "redmi")
                || TextUtils.equals(brand.toLowerCase(), "xiaomi");
    }
}
