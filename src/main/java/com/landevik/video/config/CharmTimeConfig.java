/*
 * Charm-time display settings read from the stored remote JSON, with the defaults kept when no
 * stored value exists.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

public class CharmTimeConfig {

    /** 魅力时间 */
    @SerializedName("charm_time")
    public String time = "1:00 AM";

    /** 魅力时间的起始小时数 */
    @SerializedName("charm_start_hour")
    public int startHour = 4;

    /** 时区 */
    @SerializedName("charm_utc")
    public String utc = "(UTC+5:00)";

    public static CharmTimeConfig get() {
        // loadFromStore returns null when the stored text fails to parse, so a default instance is
        // built here instead.
        CharmTimeConfig config = RemoteConfigLoader.loadFromStore("CA_100007", CharmTimeConfig.class);
        return config == null ? new CharmTimeConfig() : config;
    }
}
