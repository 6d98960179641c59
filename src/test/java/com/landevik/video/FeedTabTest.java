/*
 * Opens the feed tab while the server is down, checks the failure toast and empty pager, then
 * brings the server back and recovers by pulling down. After recovery the test walks the pages.
 * The boost badge appears exactly on the day's picks stored in preferences. The front page plays
 * while the one swiped away pauses, and reaching the second page loads three more. Each page's
 * buttons open the chat, the call screen and the profile. Leaving the tab pauses the front page.
 * Lina's hot value of 10 on the ranking reflects the one like that survived a double tap.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import backend.ReplacementServer;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.fedbaby.BabyFeedFragment;
import com.landevik.video.ui.rank.RankActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feed tab, one page per host. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedTabTest {

    /**
     * ViewPager2's fragment adapter tags each page fragment "f" plus its item id, and this lookup
     * assumes ids equal positions. A page that has not been created yet gives null here, or
     * requireView fails.
     */
    private static View page(BabyFeedFragment feed, int position) {
        return feed.getChildFragmentManager().findFragmentByTag("f" + position).requireView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Finishes the given screen and returns whatever is on top half a second later, so the caller
     * is back on the screen beneath.
     */
    private static Activity leave(AppRun app, Activity screen) throws InterruptedException {
        screen.finish();
        return app.run(500);
    }

    @Test
    public void pagesPlayTheHostsVideosLoadMoreAndRefreshAfterAFailureAndTheirButtonsAct() throws Exception {
        ReplacementServer server = AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);

        // the first load fails: a toast, and pulling down loads the pages once the server is back
        server.setDown(true);
        main.findViewById(R.id.llayout_tab_feed).performClick();
        app.run(2000);
        server.setDown(false);
        BabyFeedFragment feed = AppRun.fragment(main, BabyFeedFragment.class);
        ViewPager2 pager = feed.requireView().findViewById(R.id.vpager);
        assertEquals(main.getString(R.string.network_is_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getAdapter().getItemCount());
        SwipeRefreshLayout refresh = feed.requireView().findViewById(R.id.srflayout);
        AppRun.pullDown(refresh);
        app.run(2000);
        assertEquals(3, pager.getAdapter().getItemCount());
        // After a successful load the refresh layout is disabled, so pulling down is only a way
        // back from a failed first load.
        assertFalse(refresh.isEnabled());

        // the boost badge shows on the day's picks (non-VIP) and offers the boost
        String picks = PrefStore.getStringPref("ca_feed_boost_babys", "");
        View boostedPage = null;
        for (int position = 0; position < 3; position++) {
            View badge = page(feed, position).findViewById(R.id.iv_baby_boost);
            assertEquals(picks.contains("2000000" + (position + 1)), badge.getVisibility() == View.VISIBLE);
            // Keeps the last visible badge, and the boost dialog is only tried when at least one
            // page is a pick.
            boostedPage = badge.getVisibility() == View.VISIBLE ? badge : boostedPage;
        }
        if (boostedPage != null) {
            boostedPage.performClick();
            app.run(500);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.bottom_close).performClick();
        }

        // the page in front plays the host's video; swiping on pauses it and loads more
        View amira = page(feed, 0);
        assertEquals("Amira", text(amira, R.id.tv_name));
        assertEquals(View.GONE, amira.findViewById(R.id.imv_play).getVisibility());
        assertEquals(View.GONE, amira.findViewById(R.id.imv_cover).getVisibility());
        pager.beginFakeDrag();
        // Dragging upward by 60% of the page height passes the halfway point, so the pager settles
        // on the next item.
        pager.fakeDragBy(-pager.getHeight() * 0.6f);
        pager.endFakeDrag();
        app.run(2000);
        assertEquals(1, pager.getCurrentItem());
        View lina = page(feed, 1);
        assertEquals("Lina", text(lina, R.id.tv_name));
        assertEquals(View.GONE, lina.findViewById(R.id.imv_play).getVisibility());
        assertEquals(View.VISIBLE, amira.findViewById(R.id.imv_play).getVisibility());
        // Moving to the second of three pages has loaded a further page of three hosts, giving
        // six.
        assertEquals(6, pager.getAdapter().getItemCount());

        // like Lina twice: the server counts one like
        lina.findViewById(R.id.imv_like).performClick();
        // The second tap must not add a like; the ranking's hot value of 10 below counts just one.
        lina.findViewById(R.id.imv_like).performClick();
        app.run(1000);
        lina.findViewById(R.id.imv_chat).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);
        assertEquals("Lina", text(chat.getWindow().getDecorView(), R.id.common_toolbar_title));
        leave(app, chat);
        lina.findViewById(R.id.imv_video).performClick();
        // The video button opens the call screen for host 20000002.
        assertEquals(20000002L, HostsTabTest.callee(app.run(2000)));
        leave(app, app.top());
        lina.findViewById(R.id.sdv_avatar).performClick();
        Activity profile = app.run(2000);
        assertTrue(profile instanceof BabyInfoCharmingActivity);
        assertEquals("Lina", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        leave(app, profile);

        // leaving the tab pauses the page in front
        assertEquals(View.GONE, lina.findViewById(R.id.imv_play).getVisibility());
        main.findViewById(R.id.llayout_tab_baby).performClick();
        app.run(500);
        // The play icon showing again means the front page paused when the hosts tab took over.
        assertEquals(View.VISIBLE, lina.findViewById(R.id.imv_play).getVisibility());
        main.findViewById(R.id.ic_boost_me).performClick();
        Activity ranking = app.run(2000);
        assertTrue(ranking instanceof RankActivity);
        assertEquals("Lina", ((TextView) ranking.findViewById(R.id.tv_user_name_top_1)).getText().toString());
        assertEquals("10", ((TextView) ranking.findViewById(R.id.tv_hot_value_top_1)).getText().toString());
    }
}
