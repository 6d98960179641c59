package com.landevik.video.membership.model;

import com.landevik.video.membership.MembershipManager;
import com.google.gson.annotations.SerializedName;

/**
 * JSON names come from SerializedName: "newer" is newUser, "double" is dismissed, "paid" is vip.
 */
public class MembershipStatus {

    @SerializedName("newer")
    public boolean newUser = false;

    @SerializedName("double")
    public boolean dismissed = false;

    @SerializedName("paid")
    public boolean vip = false;

    // Set when the status was read from the local cache
    public boolean fromCache = false;

    /**
     * False when no status is available. This call can start a server fetch through
     * getCurrentStatus.
     */
    public static boolean isNewer() {
        MembershipStatus status = MembershipManager.getInstance().getCurrentStatus();
        return status != null && status.newUser;
    }
}
