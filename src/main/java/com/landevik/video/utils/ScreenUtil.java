/*
 * Converts dp to pixels and reads the display size, some methods through the application context
 * and others through a context passed in. Each dp conversion rounds to nearest by adding 0.5
 * before truncating to int. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
 */
package com.landevik.video.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.landevik.video.MeetCharmingApp;

/**
 * 获取屏幕尺寸
 */
public class ScreenUtil {
    public static int getDisplayWidth() {
        WindowManager windowManager = (WindowManager) MeetCharmingApp.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }
    public static int dpToPx(float dp) {
        float density = MeetCharmingApp.getAppContext().getResources().getDisplayMetrics()
                .density;
        return (int) (dp  * density + 0.5f);
    }

    public static int dpToPxInt(int dp) {
        float density = MeetCharmingApp.getAppContext().getResources().getDisplayMetrics()
                .density;
        return (int) (dp  * density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm= new DisplayMetrics();
        // Without a WindowManager the metrics keep their default field values, so the method
        // returns 0.
        if (wm!=null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * Holds the density from the first call that has a context, and every later call reuses it. 0
     * means it has not been read yet.
     */
    private static float cachedDensity;

    static public int dpToPx(Context context, float dp) {
        // A null context or a dp of zero or less returns 0, so negative values are not converted
        // by this overload.
        if (context == null || dp <= 0) {
            return 0;
        }
        if (cachedDensity == 0) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp  * cachedDensity + 0.5f);
    }

    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm= new DisplayMetrics();
        if (wm!=null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }
}
