package com.landevik.video.utils;

import android.app.Activity;
import android.view.View;

/**
 * Entry ("present") animations of a screen, played on its content view.
 */
public final class AnimationHelper {

    private static final long DURATION_MS = 300;

    private AnimationHelper() {
    }

    public static void playFadeIn(Activity activity) {
        View content = contentOf(activity);
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(DURATION_MS).start();
    }

    /** Slides in from the right edge. */
    public static void playSlideLeft(Activity activity) {
        View content = contentOf(activity);
        content.setTranslationX(content.getResources().getDisplayMetrics().widthPixels);
        content.animate().translationX(0f).setDuration(DURATION_MS).start();
    }

    /** Slides in from the bottom edge. */
    public static void playSlideUp(Activity activity) {
        View content = contentOf(activity);
        content.setTranslationY(content.getResources().getDisplayMetrics().heightPixels);
        content.animate().translationY(0f).setDuration(DURATION_MS).start();
    }

    public static void playScaleIn(Activity activity) {
        View content = contentOf(activity);
        content.setScaleX(0.8f);
        content.setScaleY(0.8f);
        content.setAlpha(0f);
        content.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DURATION_MS).start();
    }

    private static View contentOf(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
