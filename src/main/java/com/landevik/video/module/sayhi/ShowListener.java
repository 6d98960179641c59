/*
 * Callback that the dialog fragment invokes with its Dialog once it is shown.
 */
package com.landevik.video.module.sayhi;

import android.content.DialogInterface;

/**
 * Show listener interface.
 */
public interface ShowListener {
    void onShow(DialogInterface dialog);
}
