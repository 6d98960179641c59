/*
 * Enumerates message kinds, each carrying in value a lowercase string that mirrors its constant
 * name, for example SEDUCE_IMAGE to seduce_image.
 */
package com.landevik.video.im.message;

public enum MessageType {
    TEXT("text"), SEDUCE_TEXT("seduce_text"), SEDUCE_VIDEO_END("seduce_video_end"),
    SEDUCE_CALL_CANCEL("seduce_call_cancel"), SEDUCE_CALL_REJECT("seduce_call_reject"),
    SEDUCE_VIDEO("seduce_video"), SEDUCE_AUDIO("seduce_audio"), SEDUCE_IMAGE("seduce_image");

    public String value = "";

    MessageType(String value) {
        this.value = value;
    }
}
