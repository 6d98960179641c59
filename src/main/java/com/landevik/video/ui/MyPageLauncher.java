/*
 * Opens VipFragment inside MEContainerCharmingActivity through four overloads that differ only in
 * the launching activity's type. The bundle and fromId are passed through unchanged; the overload
 * without an activity passes null for it.
 */
package com.landevik.video.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.my.VipFragment;

public class MyPageLauncher {
    public static void launchMyPage(@Nullable Bundle bundle, int fromId) {
        MEContainerCharmingActivity.launch(null, VipFragment.class, bundle, fromId);
    }

    public static void launchMyPage(@Nullable FragmentActivity activity, Bundle bundle, int fromId) {
        MEContainerCharmingActivity.launch(activity, VipFragment.class, bundle, fromId);
    }

    public static void launchMyPage(@Nullable ConversationCharmingActivity activity, Bundle bundle, int fromId) {
        MEContainerCharmingActivity.launch(activity, VipFragment.class, bundle, fromId);
    }

    /**
     * Behaves the same as the ConversationCharmingActivity overload of launchMyPage.
     */
    public static void launchMyPageFromChat(@Nullable ConversationCharmingActivity activity, Bundle bundle, int fromId) {
        MEContainerCharmingActivity.launch(activity, VipFragment.class, bundle, fromId);
    }
}
