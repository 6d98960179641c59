/*
 * Holds one state string from JSON; it stays empty if the key is missing.
 */
package com.landevik.video.network.response;

import com.google.gson.annotations.SerializedName;

public class StateInfo {
    @SerializedName("state")
    public String state = "";
}
