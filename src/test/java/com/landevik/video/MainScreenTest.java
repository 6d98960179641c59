/*
 * Starts the app at hdpi and checks the main screen. It covers the default tab, the title strip's
 * indicator width, the say-hi dialog on first launch, and each tab showing its own page and being
 * selected. It also checks the unread badge reaching 1 when a host's text arrives. shown finds the
 * page now in the tab container, and every tab check relies on it.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.landevik.video.babytab.BabyTabFragment;
import com.landevik.video.im.m.ChatTabFragment;
import com.landevik.video.module.sayhi.SayHiDialogFragment;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.fedbaby.BabyFeedFragment;
import com.landevik.video.ui.my.MyFragment;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The main screen's four tabs, its unread badge and the first-launch say-hi dialog. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    private static Fragment shown(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Both the container id and visibility are checked, because the manager's list also
            // holds fragments outside the container, such as the say-hi dialog, and pages that are
            // not shown; null means no visible page.
            if (fragment.getId() == R.id.flyout_container && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void tabsSwitchTheBadgeFollowsUnreadMessagesAndSayHiShowsOnce() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // The hosts tab is the page shown right after the start.
        assertTrue(shown(main) instanceof BabyTabFragment);
        // at density 1.5 the title strip's 16dp indicator is 24 px wide
        ViewGroup titles = shown(main).requireView().findViewById(R.id.title_layout);
        assertEquals(24, titles.getChildAt(1).getWidth());
        boolean sayHi = false;
        // All fragments are scanned instead of using shown, because the dialog fragment is not in
        // the tab container.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            sayHi |= fragment instanceof SayHiDialogFragment;
        }
        assertTrue("the first launch shows the say-hi dialog", sayHi);

        // tabs and pages pair up by index; the hosts tab comes last, so the loop also checks
        // returning to the page the app started on.
        int[] tabs = {R.id.llayout_tab_feed, R.id.llayout_tab_msg, R.id.llayout_tab_my, R.id.llayout_tab_baby};
        Class<?>[] pages = {BabyFeedFragment.class, ChatTabFragment.class, MyFragment.class, BabyTabFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            app.run(500);
            assertNotNull(shown(main));
            assertEquals(pages[i], shown(main).getClass());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }

        TextView badge = main.findViewById(R.id.message_total_count_txt);
        // The badge is hidden while nothing is unread, and a single text from a host must make it
        // show the count 1.
        assertEquals(View.GONE, badge.getVisibility());
        AppRun.host("host/message", "hostId", "20000002", "userId", UserSession.getUserId(), "text", "hi there");
        assertTrue(app.runUntil(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
    }
}
