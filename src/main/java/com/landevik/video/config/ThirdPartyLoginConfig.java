/*
 * Login provider IDs read from the stored remote JSON. Both fields stay null unless the stored
 * value supplies them, and that includes the fallback instance get() returns.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

public class ThirdPartyLoginConfig {

    /** Facebook 应用 ID */
    @SerializedName("fb_app_id")
    public String fbAppId;

    /** Google Play 服务器 Client ID */
    @SerializedName("gp_server_client_id")
    public String gpServerClientId;

    public static ThirdPartyLoginConfig get() {
        ThirdPartyLoginConfig config = RemoteConfigLoader.loadFromStore("CA_100006", ThirdPartyLoginConfig.class);
        return config == null ? new ThirdPartyLoginConfig() : config;
    }
}
