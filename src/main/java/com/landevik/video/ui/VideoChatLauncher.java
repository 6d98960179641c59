/*
 * Static overloads that start a video call by forwarding to VideoChatCharmingActivity, choosing
 * its entry point from the arguments given. Overloads with a Context or FragmentActivity call
 * Companion.launch, and the variant with a ring flag and CallType calls launchIncoming. The
 * overload with only a peer and source calls launchFromApp, and the one without a peer calls
 * loadUserAndLaunch.
 */
package com.landevik.video.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.landevik.video.ui.videochat.CallType;
import com.landevik.video.ui.videochat.PeerInfo;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;

public class VideoChatLauncher {
    public static void startVideoChat(@NonNull Context context,
                                      @NonNull PeerInfo peer,
                                      @NonNull String videoEntrance,
                                      @NonNull String videoSource) {
        // The argument order changes: entrance goes before peer here, unlike this method's own
        // parameter order.
        VideoChatCharmingActivity.Companion.launch(context, videoEntrance, peer, videoSource);
    }

    public static void startVideoChat(@NonNull Context context,
                                      @NonNull String videoSource,
                                      @NonNull PeerInfo peer) {
        // The Context and FragmentActivity overloads pass the same values to launch; with a
        // FragmentActivity argument, Java overload resolution picks the more specific
        // FragmentActivity version.
        VideoChatCharmingActivity.Companion.launch(context, videoSource, peer);
    }

    public static void startVideoChat(@NonNull Context context,
                                      @NonNull String videoEntrance,
                                      @NonNull PeerInfo peer,
                                      boolean ignoreSendingRing,
                                      @NonNull CallType callType,
                                      @NonNull String videoSource) {
        // Called as a static method on the class itself, not through Companion.
        VideoChatCharmingActivity.launchIncoming(context,
                videoEntrance,
                peer,
                ignoreSendingRing,
                callType,
                videoSource);
    }

    public static void startVideoChat(@NonNull FragmentActivity activity,
                                      @NonNull String videoSource,
                                      @NonNull PeerInfo peer) {
        VideoChatCharmingActivity.Companion.launch(activity, videoSource, peer);
    }

    public static void startVideoChat(@NonNull PeerInfo peer,
                                      @NonNull String videoSource) {
        // No context is passed to launchFromApp from here.
        VideoChatCharmingActivity.Companion.launchFromApp(peer, videoSource);
    }

    public static void startVideoChat(@NonNull String videoEntrance,
                                      @NonNull String videoSource,
                                      boolean fromMatch,
                                      boolean ignoreSendingRing,
                                      @NonNull CallType callType) {
        // Takes no peer and no context; the entrance, source and three flags are passed through in
        // the order given.
        VideoChatCharmingActivity.Companion.loadUserAndLaunch(videoEntrance, videoSource, fromMatch, ignoreSendingRing, callType);
    }
}
