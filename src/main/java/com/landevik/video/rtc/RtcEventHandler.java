/*
 * Forwards three Agora RTC engine callbacks (first remote video frame decoded, channel joined,
 * remote user offline) to an RtcEventListener held through a WeakReference. Each override calls
 * the superclass first, then looks up the listener and drops the event if it has been collected,
 * so the handler does not by itself keep the listener reachable.
 */
package com.landevik.video.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

import java.lang.ref.WeakReference;

public class RtcEventHandler extends IRtcEngineEventHandler {
    private WeakReference<RtcEventListener> listenerRef;

    public RtcEventHandler(RtcEventListener listener) {
        listenerRef = new WeakReference<RtcEventListener>(listener);
    }

    /**
     * Returns null once the referent has been garbage-collected; every forwarding method checks
     * for that null before calling out.
     */
    private RtcEventListener getListener() {
        if(listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        RtcEventListener listener = getListener();
        if(listener != null) {
            listener.onRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        RtcEventListener listener = getListener();
        if(listener != null) {
            listener.onChannelJoined(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        RtcEventListener listener = getListener();
        if(listener != null) {
            listener.onRemoteUserOffline(uid, reason);
        }
    }
}
