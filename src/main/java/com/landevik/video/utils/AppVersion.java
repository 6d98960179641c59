package com.landevik.video.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.landevik.video.MeetCharmingApp;

public final class AppVersion {

    private AppVersion() {
    }

    /** The installed app's versionCode, or 0 when the package can't be read. */
    public static int getVersionCode() {
        Context context = MeetCharmingApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
