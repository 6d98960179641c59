/*
 * Shows the say-hi dialog when UserSession.checkFirstLaunch returns true; otherwise the skip
 * branch runs, and its body is empty. The single public method passes the hosting FragmentActivity
 * straight through to SayHiDialogFragment.tryShow.
 */
package com.landevik.video.ui;

import androidx.fragment.app.FragmentActivity;

import com.landevik.video.module.sayhi.SayHiDialogFragment;
import com.landevik.video.network.user.UserSession;

public class SayHiDialogHelper {
    public static void showSayHiIfEligible(FragmentActivity activity) {
        if (UserSession.checkFirstLaunch()) {
            SayHiDialogHelper.showSayHiDialog(activity);
        }
        else {
            SayHiDialogHelper.skipSayHiDialog(activity);
        }
    }

    private static void skipSayHiDialog(FragmentActivity activity) {
    }

    private static void showSayHiDialog(FragmentActivity activity) {
        SayHiDialogFragment.tryShow(activity);
    }
}
