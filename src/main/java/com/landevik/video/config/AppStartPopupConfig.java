/*
 * Popup settings read from the stored remote config. Display stays off by default, and get()
 * returns a fresh default instance when nothing usable is stored.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class AppStartPopupConfig {

    @SerializedName("enable")
    public boolean enabled = false;

    /** App 启动时的显示次数上限 */
    @SerializedName("app_start_show_limit")
    public int appStartShowLimit = 3;

    /** App 启动时的显示间隔 */
    @SerializedName("app_start_show_interval")
    public float appStartShowInterval = 3;

    public static AppStartPopupConfig get() {
        return RemoteConfigLoader.loadOrCreate("CA_100005", AppStartPopupConfig.class, AppStartPopupConfig::new);
    }
}
