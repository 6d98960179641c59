/*
 * Receives the engine events that RtcEventHandler forwards, under the names remote offline, remote
 * video decoded and channel joined.
 */
package com.landevik.video.rtc;

/**
 * RtcEngine回调接口
 *
 */

public interface RtcEventListener {
    void onRemoteUserOffline(int uid, int reason);

    void onRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onChannelJoined(String channel, int uid, int elapsed);
}
