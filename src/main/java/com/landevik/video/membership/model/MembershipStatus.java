package com.landevik.video.membership.model;

import com.landevik.video.membership.MembershipManager;
import com.google.gson.annotations.SerializedName;

/**
 * Field names come from SerializedName. "double" is a Java keyword, so the field is named doubled.
 */
public class MembershipStatus {

    @SerializedName("newer")
    public boolean newer = false;

    @SerializedName("double")
    public boolean doubled = false;

    @SerializedName("paid")
    public boolean paid = false;

    // Set when the status was read from the local cache
    public boolean fromCache = false;

    /**
     * False when no status is available. This call can start a server fetch through
     * getCurrentStatus.
     */
    public static boolean isNewer() {
        MembershipStatus status = MembershipManager.getInstance().getCurrentStatus();
        return status != null && status.newer;
    }
}
