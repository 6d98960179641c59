// Stand-in for the vendor SDK com.vendor.canon: init() accepts the app context and starts nothing.
package com.vendor.canon;

import android.content.Context;

public class CanonSdk {

    public static void init(Context appContext, boolean enabled) {
    }
}
