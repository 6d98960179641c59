/*
 * Immutable: the duration is set once by the constructor and only read back, so a new length needs
 * a new instance.
 */
package com.landevik.video.im.message;

/** Body of a VIDEO_CHAT 3012/3014 record: the call length in seconds. */
public class IMVideoStatusMessage {

    private long duration;

    public IMVideoStatusMessage(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
