/*
 * On API 21 and 22 only, returns a new context built from an empty Configuration; on other
 * versions the given context comes back unchanged.
 */
package com.landevik.video.utils.webcontext;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class ConfigurationContextHelper {

    public static Context wrapConfiguration(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            Configuration appConfiguration = new Configuration();
            context = context.createConfigurationContext(appConfiguration);
        }
        return context;
    }
}
