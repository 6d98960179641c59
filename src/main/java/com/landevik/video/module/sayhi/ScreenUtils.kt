/*
 * Reads screen metrics for the say-hi module. Width and density are cached after their first read,
 * and only the Context passed on that first call is used; later Contexts are ignored. Height is
 * read fresh on every access. The short-screen flag is computed once from the app context's
 * display.
 */
package com.landevik.video.module.sayhi

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

internal object ScreenUtils {
    private var screenWidth = 0
    private var density = 0f
    /**
     * Compares height/width with 16:9. For example, 1280x800 gives 1.6, below 1.777…, so true,
     * while 2340x1080 gives about 2.17, so false.
     */
    private val shortScreenCheck: Boolean by lazy {
        val wm = SayHiUtils.getAppContext()
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        //获取屏幕信息
        wm.defaultDisplay?.getMetrics(metrics)
        metrics.heightPixels.toFloat() / metrics.widthPixels < (16f / 9f)
    }

    @JvmStatic
    fun getScreenWidth(con: Context): Int {
        // Zero means "not read yet", so a display reporting width 0 is queried again on each call.
        if (screenWidth == 0) {
            val metrics = DisplayMetrics()
            val wm = con.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            //获取屏幕信息
            wm.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels
        }
        return screenWidth
    }

    @JvmStatic
    val screenHeight: Int
        get() {
            val wm = SayHiUtils.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return wm.defaultDisplay.height
        }

    @JvmStatic
    fun isShortScreen(): Boolean {
        return shortScreenCheck
    }

    @JvmStatic
    fun getDensity(con: Context): Float {
        if (density == 0f) {
            val metrics = DisplayMetrics()
            val wm = con.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            //获取屏幕信息
            wm.defaultDisplay.getMetrics(metrics)
            density = metrics.density
        }

        return density
    }

    @JvmStatic
    fun dp2px(con: Context, dp: Int): Int {
        val density = getDensity(con)
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
        // density 2.75 gives 8.25 + 0.5 = 8.75, which becomes 8.
        val f: Float = dp * density + 0.5f
        return f.toInt()
    }
}
