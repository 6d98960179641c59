/*
 * Bare holder with public fields and no accessors; url starts null and duration 0.
 */
package com.landevik.video.im.message;

/** Body of a SEDUCE 7004 message: the audio URL and its length in seconds. */
public class IMVoiceMessage {

    public String url;
    public int duration;
}
