package com.landevik.video.utils;

import android.app.Activity;

import com.video.charming.R;

/**
 * Closes a screen (the "me" container, when its page is done) with a transition: the screen
 * beneath fades, slides or scales in as this one leaves.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static void playFadeIn(Activity activity) {
        close(activity, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** The screen beneath slides in from the left as this one leaves to the right. */
    public static void playSlideLeft(Activity activity) {
        close(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** This screen slides down and out, uncovering the one beneath. */
    public static void playSlideUp(Activity activity) {
        close(activity, 0, R.anim.me_slide_down_out);
    }

    /** This screen shrinks and fades out. */
    public static void playScaleIn(Activity activity) {
        close(activity, 0, R.anim.me_scale_out);
    }

    private static void close(Activity activity, int enterAnim, int exitAnim) {
        activity.finish();
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
