// Stand-in for the Facebook SDK (com.facebook, login parts only; Fresco's com.facebook classes are
// the real library): keeps the application id, sends nothing. See login.LoginManager.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * Empty here; the real call initializes the SDK from the context.
     */
    public static void sdkInitialize(Context context) {
    }
}
