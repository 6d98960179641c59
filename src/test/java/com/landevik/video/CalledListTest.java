/*
 * Has a host call the user and hang up unanswered, then opens the called page of the messages tab
 * and checks that host's row, that the row opens the host's profile, and that its phone button
 * starts a call to the same host.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.baby.CalledFragment;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The called list, the messages tab's second page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalledListTest {

    @Test
    public void theCalledListShowsTheCallsHostsRowsOpenTheProfileAndThePhoneCalls() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // Lina calls the user and hangs up before an answer
        String chatId = JsonParser.parseString(AppRun.host("host/call", "hostId", "20000002", "userId", UserSession.getUserId()))
                .getAsJsonObject().getAsJsonObject("result").get("chatId").getAsString();
        // Waiting for the call screen first makes the hangup end a call the app has already shown.
        assertTrue(app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity));
        AppRun.host("host/hangup", "chatId", chatId);
        assertTrue(app.runUntil(() -> app.top() == main));

        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(500);
        main.findViewById(R.id.common_toolbar_title_called).performClick();
        // Two seconds let the page load and lay out its rows; findViewHolderForAdapterPosition
        // returns null for a row not yet laid out.
        app.run(2000);
        View page = AppRun.fragment(main, CalledFragment.class).requireView();
        RecyclerView list = page.findViewById(R.id.baby_recycler_view);
        View lina = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lina, 25", ((TextView) lina.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("TR", ((TextView) lina.findViewById(R.id.tv_age)).getText().toString());
        assertNotNull(((ImageView) lina.findViewById(R.id.iv_online_status)).getDrawable());
        assertEquals(View.GONE, page.findViewById(R.id.tv_empty).getVisibility());

        lina.performClick();
        Activity profile = app.run(2000);
        assertTrue(profile instanceof BabyInfoCharmingActivity);
        assertEquals("Lina", ((TextView) profile.findViewById(R.id.tv_title)).getText().toString());
        // The run after finish destroys the profile and resumes the main screen, so the phone
        // button is clicked on a resumed screen.
        profile.finish();
        app.run(500);
        lina.findViewById(R.id.phone_btn).performClick();
        // callee reads the host id of the call screen that run returns; the expected id is the
        // same host who called.
        assertEquals(20000002L, HostsTabTest.callee(app.run(2000)));
    }
}
