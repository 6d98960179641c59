package com.landevik.video.module.sayhi;

/**
 * Dismiss listener interface.
 */
public interface DismissListener {
    /**
     * Called from the dialog fragment's onDismiss before the listed users are marked as shown.
     */
    void onDismiss();
}
