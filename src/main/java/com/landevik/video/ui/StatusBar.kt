@file:JvmName("StatusBar")

package com.landevik.video.ui

import android.app.Activity

/** Kotlin form of [BaseActivity.setLightStatusBar]: true draws dark status-bar icons. */
fun setLightStatusBar(activity: Activity, drawDark: Boolean): Boolean =
    BaseActivity.setLightStatusBar(activity, drawDark)
