/*
 * Drives the app from launch to the ranking screen through the hosts tab's boost icon, after one
 * gift has been sent so that a host has a score to rank. It checks the daily and weekly pages of
 * the screen's ViewPager2: title, top entry, countdown range and previous-day name. Tab selection
 * is read from the tabs' text color. The test checks that selection follows both a tab click and a
 * fake drag of the pager. The helpers find a page through its fragment tag and turn countdown text
 * into seconds.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.landevik.video.ui.rank.RankActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The ranking screen, opened from the hosts tab's boost icon. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RankingTest {

    /**
     * Casts the found view to TextView, so a missing id or a view of another type fails the test
     * with an exception rather than an assertion.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The page of the pager at the position (FragmentStateAdapter tags its pages "f" + position). */
    private static View page(FragmentActivity screen, int position) {
        return screen.getSupportFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    /** Seconds left on a countdown "[Nd ]HH:MM:SS". */
    private static long secondsLeft(String countdown) {
        // Example: "2d 03:04:05" splits into "2" and "03:04:05", giving 2*86400 + 3*3600 + 4*60 +
        // 5 = 183845. "00:10:00" has no "d ", so parts has one element, days is 0 and the result
        // is 600.
        String[] parts = countdown.split("d ");
        String[] time = parts[parts.length - 1].split(":");
        long days = parts.length > 1 ? Long.parseLong(parts[0]) : 0;
        return days * 86400 + Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Long.parseLong(time[2]);
    }

    private static boolean selected(Activity screen, int tab) {
        // A tab counts as selected only when its text color is exactly this color resource; any
        // other kind of highlight goes unseen.
        return ((TextView) screen.findViewById(tab)).getCurrentTextColor() == ContextCompat.getColor(screen, R.color.color_FF8031);
    }

    @Test
    public void dailyAndWeeklyShowTheServersRankingsAndCountdownsAndTabsFollowSwipes() throws Exception {
        AppRun.pointAtServer();
        HostProfileTest.giftFromAnotherMember("102", "20000002"); // a kiss for Lina, 99 points
        AppRun app = new AppRun();
        app.launch();
        app.run(5000).findViewById(R.id.ic_boost_me).performClick();
        Activity ranking = app.run(2000);
        assertTrue(ranking instanceof RankActivity);

        View daily = page((FragmentActivity) ranking, 0);
        assertEquals(ranking.getString(R.string.rank_title_this_hour), text(daily, R.id.tv_title_this));
        assertEquals("Lina", text(daily, R.id.tv_user_name_top_1));
        assertEquals("99", text(daily, R.id.tv_hot_value_top_1));
        // The countdown depends on the clock when the test runs, so only its range is checked; a
        // full hour, 3600, still passes.
        long toNextHour = secondsLeft(text(daily, R.id.tv_rank_countdown));
        assertTrue(toNextHour > 0 && toNextHour <= 3600);
        assertEquals("Amira", text(daily, R.id.tv_last_day_name));
        assertTrue(selected(ranking, R.id.tv_tab_daily));

        ViewPager2 pager = ranking.findViewById(R.id.vp_ranking);
        ranking.findViewById(R.id.tv_tab_weekly).performClick();
        // Gives the click time to move the pager before its current item is read.
        app.run(2000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(selected(ranking, R.id.tv_tab_weekly) && !selected(ranking, R.id.tv_tab_daily));
        View weekly = page((FragmentActivity) ranking, 1);
        assertEquals(ranking.getString(R.string.rank_title_this_week), text(weekly, R.id.tv_title_this));
        assertEquals("Lina", text(weekly, R.id.tv_user_name_top_1));
        assertEquals("99", text(weekly, R.id.tv_hot_value_top_1));
        long toMonday = secondsLeft(text(weekly, R.id.tv_rank_countdown));
        assertTrue(toMonday > 0 && toMonday <= 7 * 86400);

        // a swipe back to the daily page selects its tab
        pager.beginFakeDrag();
        // A positive offset drags toward the previous page, and 0.6 of the width is more than half
        // a page.
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        app.run(1000);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(selected(ranking, R.id.tv_tab_daily) && !selected(ranking, R.id.tv_tab_weekly));
    }
}
