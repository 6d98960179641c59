/*
 * Feature switches and version thresholds read from the stored remote JSON. get() returns a
 * default instance when the stored value is missing or cannot be parsed.
 */
package com.landevik.video.config;

import com.google.gson.annotations.SerializedName;

public class VideoFeatureConfig {

    @SerializedName("free_video_hide")
    public int freeVideoHide = 0;

    @SerializedName("vercode_show_gp")
    public int vercodeShowGp = 0;

    @SerializedName("vercode_hide_middlepay")
    public int vercodeHideMiddlepay = 0;

    @SerializedName("vercode_hide_codapay")
    public int vercodeHideCodapay = 0;

    @SerializedName("vercode_hide_payssion")
    public int vercodeHidePayssion = 0;

    @SerializedName("charm_show")
    public boolean charmShow = true;

    @SerializedName("vercode_hide_mycardpay")
    public int vercodeHideMycardpay = 0;

    @SerializedName("show_calling_video")
    public boolean showCallingVideo = true;

    public static VideoFeatureConfig get() {
        VideoFeatureConfig config = RemoteConfigLoader.loadFromStore("CA_100001", VideoFeatureConfig.class);
        return config == null ? new VideoFeatureConfig() : config;
    }

    public boolean isFreeVideoHidden() {
        // True while freeVideoHide is at most 943, so the default 0 yields true and a stored 944
        // yields false.
        return 943 >= freeVideoHide;
    }
}
