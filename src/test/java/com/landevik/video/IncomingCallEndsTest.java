/*
 * Runs four incoming calls one after another in one app run, each ending a different way. The user
 * rejects the first. The second is accepted with no coins and then hung up by the host. The third
 * arrives while the app is in the background. The fourth is a calling guide whose answer dials the
 * host. Each step waits for a new call page that differs from the previous one, so each page is
 * passed on as the before argument of ringing.
 */
package com.landevik.video;

import static com.landevik.video.IncomingCallTest.ringing;
import static com.landevik.video.OutgoingCallTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 2 and 3: a host's call rejected, not paid for (7001) and cancelled, a call reaching the app in the background, the calling guide. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncomingCallEndsTest {

    @Test
    public void theUserRejectsCannotPayTheHostCancelsAndCallsReachTheUserInTheBackground() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        // Five seconds of app time let the start settle; the activity then on top is the main
        // screen that the first ringing compares against.
        Activity main = app.run(5000);
        String uid = UserSession.getUserId();

        AppRun.host("host/call", "hostId", "20000002", "userId", uid);
        Activity rejected = ringing(app, main);
        rejected.findViewById(R.id.imv_call_reject).performClick();
        assertTrue(app.runUntil(rejected::isFinishing));
        // Rejecting must finish the page and leave the server's call record in the refused state.
        assertEquals("refused", newest("20000002", "state"));

        // accepting without coins (7001) shows the coin-not-enough dialog; the host then gives up
        AppRun.host("host/call", "hostId", "20000002", "userId", uid);
        // The rejected page is passed as before, so ringing waits for a fresh call page rather
        // than returning the one that is finishing.
        Activity cancelled = ringing(app, rejected);
        cancelled.findViewById(R.id.imv_call_accept).performClick();
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(cancelled).contains("[dialog: \"Not enough coins\"")));
        AppRun.host("host/hangup", "chatId", newest("20000002", "chatId"));
        assertTrue(app.runUntil(cancelled::isFinishing));
        assertEquals("cancelled", newest("20000002", "state"));

        app.run(1000);
        // The app is sent home before the host calls, so this call has to reach the user from the
        // background; its page still shows Amira's name and country.
        app.home();
        AppRun.host("host/call", "hostId", "20000001", "userId", uid);
        Activity background = ringing(app, cancelled);
        assertTrue(AppRun.visibleTexts(background).contains("\"Amira\" \"EG\""));
        AppRun.host("host/hangup", "chatId", newest("20000001", "chatId"));
        assertTrue(app.runUntil(background::isFinishing));

        // the calling guide looks like a call; answering it dials the host
        AppRun.host("support/coins", "userId", uid, "coins", "600");
        AppRun.host("host/invite", "hostId", "20000002", "userId", uid, "subType", "5104");
        Activity guide = ringing(app, background);
        guide.findViewById(R.id.imv_call_accept).performClick();
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(guide).contains("Waiting for Lina to answer")));
        // The host's record being ringing, together with the waiting text on the page, shows that
        // answering the guide started an outgoing call to Lina.
        assertEquals("ringing", newest("20000002", "state"));
    }
}
