/*
 * Small app helpers: avatar loading with a default header image, a boost-me prompt that each user
 * sees a limited number of times, a main-process check and a same-calendar-day test.
 * showBoostMeDialog counts showings in PrefStore under a key that includes the user id. It shows
 * the dialog the first two times and opens the my page directly after that, and it tracks a
 * boost_me click either way.
 */
package com.landevik.video.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MyPageLauncher;
import com.landevik.video.ui.dialog.BindViewHolder;
import com.landevik.video.ui.dialog.BindingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import java.util.Calendar;
import java.util.HashMap;

public final class MeetUtil {
    /**
     * isMainProcess and isSameDay are instance methods reached through this singleton; the other
     * helpers are static.
     */
    public static final MeetUtil INSTANCE = new MeetUtil();

    private MeetUtil(){}

    public static final void setAvatar(SimpleDraweeView imageView, String avatarUrl) {
        // A missing avatar or the placeholder path falls back to the default header.
        if (avatarUrl != null && !kotlin.text.StringsKt.endsWith(avatarUrl, "meet/avatar/tou.png", false)) {
            imageView.setImageURI(avatarUrl);
        } else {
            imageView.getHierarchy().setPlaceholderImage(R.drawable.meet_default_header_icon_male);
        }
    }

    public static void showBoostMeDialog(Activity activity) {
        int count =
                PrefStore.getIntPref("k_boostme_show_count_" + UserSession.getUserId(),
                        0);
        // Stored counts 0 and 1 show the dialog and then store count + 1, so the third call and
        // every later one go straight to the my page.
        if (count < 2) {
            BindingDialog.Builder builder = new BindingDialog.Builder(activity);
            builder.setLayoutRes(R.layout.dialog_boostme_tip);
            builder.setIds(R.id.boostme_btn, R.id.bottom_close);
            builder.setOnViewClickListener(new BoostMeDialogListener());
            builder.setCancelable(false);
            builder.setCancelOnTouchOutside(false);
            builder.build().show();

            EventReportKt.trackShow("ca_boost_me_dialog");

            PrefStore.putIntPref(
                    "k_boostme_show_count_" + UserSession.getUserId(), count + 1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("from_page", "boost_me");
            MyPageLauncher.launchMyPage(bundle, 1);
        }
        EventReportKt.trackClick("boost_me", new HashMap());
    }

    public final boolean isMainProcess() {
        // Only a process whose name is exactly com.video.charming counts as main. A process whose
        // name adds a suffix after it does not.
        return TextUtils.equals(ClickUtils.getProcessName(Process.myPid()), "com.video.charming");
    }

    public final boolean isSameDay(long timestamp) {
        // Zero is treated as no timestamp and never counts as today.
        if (timestamp == 0L) {
            return false;
        }
        Calendar today = Calendar.getInstance();
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.setTimeInMillis(timestamp);
        // Year and day of year are both compared in the default time zone. For example, the same
        // date in an earlier year gives false.
        return calendarInstance.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendarInstance.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Dismisses the dialog on any registered click. Only the boost button also opens the my page
     * and tracks a click.
     */
    static final class BoostMeDialogListener implements BindingDialog.OnViewClickListener {
        BoostMeDialogListener() { }

        @Override
        public void onViewClick(BindViewHolder baseViewHolder, View view, BindingDialog dialog) {
            dialog.dismiss();
            if (view.getId() == R.id.boostme_btn) {
                Bundle bundle = new Bundle();
                bundle.putString("from_page", "boost_me");
                MyPageLauncher.launchMyPage(bundle, 1);
                EventReportKt.trackClick("ca_boost_me_dialog", new HashMap());
            }
        }
    }
}
