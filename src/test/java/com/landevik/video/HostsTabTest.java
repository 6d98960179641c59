/*
 * Launches the app and works through the hosts tab's grid. An online host's card carries the
 * status drawable and an offline one has none. Position 0 holds a boost row listing the online
 * hosts. A presence change on the server appears only after the grid is pulled down. The hot badge
 * offers the boost dialog twice and opens the VIP page on the third tap. The boost icon opens the
 * ranking. A host's phone button first greets with a line from txt_hellos, which lands in the
 * conversation, and the second press calls the host.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyListFragment;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.rank.RankActivity;
import com.landevik.video.ui.videochat.PeerInfo;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hosts tab's grid, its refresh, hot badges, boost row, greeting, call and ranking entry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostsTabTest {

    /** The grid's card of the named host, scrolled into view. */
    static View card(RecyclerView grid, AppRun app, String name) throws InterruptedException {
        // Scrolls to each position in turn and runs briefly so that the holder is laid out.
        // Holders without a name view, such as the boost row, are skipped. The first card whose
        // name matches is returned, and null is returned when none does.
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            grid.scrollToPosition(position);
            app.run(100);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The host the call screen calls. */
    static long callee(Activity screen) {
        // The callee id is read from the PeerInfo parcelled into the call screen's intent under
        // "key_peeruser".
        assertTrue(screen instanceof VideoChatCharmingActivity);
        return ((PeerInfo) screen.getIntent().getParcelableExtra("key_peeruser")).userId;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theGridShowsTheHostsItsButtonsGreetThenCallAndTheBadgesBoostAndRank() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        View page = AppRun.fragment(main, BabyListFragment.class).requireView();
        RecyclerView grid = page.findViewById(R.id.baby_recycler_view);

        View amira = card(grid, app, "Amira");
        assertEquals("23", text(amira, R.id.tv_age));
        assertEquals("EG", text(amira, R.id.tv_location));
        assertNotNull(((ImageView) amira.findViewById(R.id.iv_online_status)).getDrawable());
        // An online host's status image has a drawable and an offline host's has none.
        assertNull(((ImageView) card(grid, app, "Sofia").findViewById(R.id.iv_online_status)).getDrawable());
        // a new user: every host of the day's pick wears the hot badge, the boost row shows the online hosts
        assertEquals(View.VISIBLE, card(grid, app, "Lina").findViewById(R.id.iv_baby_hot).getVisibility());
        grid.scrollToPosition(0);
        app.run(200);
        RecyclerView boostRow = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.conversation_recycler_view);
        Set<String> boosted = new HashSet<>();
        // Only children the boost row has laid out are read, so the set holds the hosts that fit
        // on screen.
        for (int i = 0; i < boostRow.getChildCount(); i++) {
            boosted.add(text(boostRow.getChildAt(i), R.id.boost_name));
        }
        assertEquals(new HashSet<>(Arrays.asList("Amira", "Lina")), boosted);

        // Sofia comes online; the user pulls the grid down
        AppRun.host("host/presence", "hostId", "20000003", "status", "online");
        AppRun.pullDown(page.findViewById(R.id.refresh_layout));
        app.run(2000);
        // Host 20000003's online dot appears only after the pull-down reloads the grid.
        assertNotNull(((ImageView) card(grid, app, "Sofia").findViewById(R.id.iv_online_status)).getDrawable());

        // the hot badge offers the boost twice, then opens the VIP page
        for (int shown = 0; shown < 2; shown++) {
            card(grid, app, "Lina").findViewById(R.id.iv_baby_hot).performClick();
            app.run(500);
            Dialog boost = ShadowDialog.getLatestDialog();
            assertTrue(boost.isShowing());
            boost.findViewById(R.id.bottom_close).performClick();
            app.run(300);
        }
        card(grid, app, "Lina").findViewById(R.id.iv_baby_hot).performClick();
        // After two boost dialogs have been shown and closed, the third tap on the hot badge opens
        // the VIP page instead.
        assertTrue(app.run(1000) instanceof MEContainerCharmingActivity);
        app.top().finish();
        app.run(500);

        // the boost icon opens the ranking
        View boostIcon = main.findViewById(R.id.ic_boost_me);
        assertEquals(View.VISIBLE, boostIcon.getVisibility());
        boostIcon.performClick();
        assertTrue(app.run(1000) instanceof RankActivity);
        app.top().finish();
        app.run(500);

        // the first tap greets Amira (a line of txt_hellos in her conversation), the next one calls her
        card(grid, app, "Amira").findViewById(R.id.phone_btn).performClick();
        app.run(1000);
        String greeting = ShadowToast.getTextOfLatestToast();
        // The greeting text is taken from the toast, and it must be one of the txt_hellos lines.
        assertTrue(greeting, Arrays.asList(main.getResources().getStringArray(R.array.txt_hellos)).contains(greeting));
        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(1000);
        View conversation = MediaViewerTest.row(main.findViewById(R.id.conversation_list_rc), R.id.chat_item_view, "Amira");
        // The same greeting has to appear in the conversation's row on the message tab.
        assertTrue(MediaViewerTest.holds(conversation, greeting));
        main.findViewById(R.id.llayout_tab_baby).performClick();
        app.run(500);
        card(grid, app, "Amira").findViewById(R.id.phone_btn).performClick();
        // With the greeting already sent, the second press calls host 20000001.
        assertEquals(20000001L, callee(app.run(2000)));
    }
}
