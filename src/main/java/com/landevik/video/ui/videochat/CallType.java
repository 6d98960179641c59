/*
 * Enumerates call variants, each carrying the lowercase string that VideoChatTracker sends as the
 * ca_k_vct_type analytics value.
 */
package com.landevik.video.ui.videochat;

public enum CallType {
    CALLING("calling"),
    BEINGCALL("beingcall"),
    CALLING_GUIDE("calling_guide"),
    CALL_FAKE_VIDEO("call_fake_video"),
    BEINGCALL_SEDUCE("beingcall_seduce");


    private String value;

    CallType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
