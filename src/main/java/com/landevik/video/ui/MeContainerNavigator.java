package com.landevik.video.ui;

import android.app.Activity;
import android.os.Bundle;

import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.my.WalletFragment;
import com.landevik.video.ui.videochat.FakeVideoCharmingActivity;

/**
 * Navigator class for Me container.
 * Provides methods to open {@link WalletFragment} in the Me container from various sources.
 */
public class MeContainerNavigator {

    /**
     * Open Me container from Activity.
     * 
     * @param activity The source activity
     * @param extras Optional extras bundle
     * @param requestCode Request code for result
     */
    public static void openFromActivity(
            Activity activity,
            Bundle extras,
            int requestCode) {
        // All four openers show WalletFragment inside MEContainerCharmingActivity, forwarding
        // extras and requestCode unchanged. requestCode identifies the result this activity gets
        // back.
        MEContainerCharmingActivity.startForResult(
                activity,
                WalletFragment.class,
                extras,
                requestCode);
    }

    /**
     * Open Me container from the given host.
     * 
     * @param activity The source host
     * @param extras Optional extras bundle
     * @param requestCode Request code for result
     */
    public static void openFromFragment(
            androidx.fragment.app.FragmentActivity activity,
            Bundle extras,
            int requestCode) {
        // Same screen as openFromActivity, but started from the given host, which is the one that
        // receives the result.
        MEContainerCharmingActivity.startForResult(
                activity,
                WalletFragment.class,
                extras,
                requestCode);
    }

    /**
     * Open Me container from FakeVideoCharmingActivity.
     * 
     * @param activity The source activity
     * @param extras Optional extras bundle
     * @param requestCode Request code for result
     */
    public static void openFromVideoChat(
            FakeVideoCharmingActivity activity,
            Bundle extras,
            int requestCode) {
        // Kept as a separate entry so the call site can pass a FakeVideoCharmingActivity; the
        // behaviour is the same as openFromActivity.
        MEContainerCharmingActivity.startForResult(
                activity,
                WalletFragment.class,
                extras,
                requestCode);
    }

    /**
     * Open Me container from any Activity.
     * 
     * @param activity The source activity
     * @param extras Optional extras bundle
     * @param requestCode Request code for result
     */
    public static void openFromActivityAlt(
            Activity activity,
            Bundle extras,
            int requestCode) {
        // Same call as openFromActivity.
        MEContainerCharmingActivity.startForResult(
                activity,
                WalletFragment.class,
                extras,
                requestCode);
    }
}
