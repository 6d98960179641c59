/*
 * Has the server invite the user with sub-type 5201, which brings FakeVideoCharmingActivity to the
 * top, and accepts it. Once accepted, the host's video plays as a TextureView in the large
 * container and the user's own preview sits visible in the small one. The test then times the
 * call: it is still open 19 s after accepting and has ended by 22 s, leaving a wallet screen with
 * zero coins on top. Back on the main screen's message tab, the host's row shows a 00:20 call.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.FakeVideoCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The free (fake) video call a host offers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FakeVideoCallTest {

    @Test
    public void theFreeCallPlaysTheHostsVideoEndsAfter20sAndLeavesItsRecord() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        // run returns the top activity after the delay, which is the main screen once launch has
        // settled.
        Activity main = app.run(5000);
        AppRun.host("host/invite", "hostId", "20000001", "userId", UserSession.getUserId(), "subType", "5201");
        assertTrue(app.runUntil(() -> app.top() instanceof FakeVideoCharmingActivity));
        Activity fake = app.top();
        app.run(1000);
        // The ringing screen already shows the host's name and country before the call is
        // accepted.
        assertTrue(AppRun.visibleTexts(fake).contains("\"Amira\" \"EG\""));

        fake.findViewById(R.id.imv_call_accept).performClick();
        app.run(2000);
        String answered = AppRun.visibleTexts(fake);
        // The visible text is passed as the assertion message, so a failure shows everything the
        // screen held.
        assertTrue(answered, answered.contains("\"Your free time is ending. A video call costs 60 coins a minute.\""));
        ViewGroup large = fake.findViewById(R.id.flayout_large_container);
        assertTrue(large.getChildAt(0) instanceof TextureView);
        ViewGroup own = fake.findViewById(R.id.flayout_small_container);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertEquals(1, own.getChildCount());

        // Counted from the accept click, 2 s plus 17 s is 19 s (still open) and 3 s more is 22 s
        // (finished), which brackets the 20 s end.
        app.run(17000);
        assertFalse(fake.isFinishing());
        Activity wallet = app.run(3000);
        assertTrue(fake.isFinishing());
        assertTrue(AppRun.visibleTexts(wallet).contains("\"Wallet\" \"My coins\" \"0\""));

        // back on the main screen, the host's conversation holds the 20 s call
        wallet.onBackPressed();
        app.run(1000);
        // The main screen opened before the invite is still alive underneath, so its tab bar can
        // be used after the wallet closes.
        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(2000);
        assertTrue(AppRun.visibleTexts(main).contains("\"Amira\" \"1\" \"00:20\""));
    }
}
