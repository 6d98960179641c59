/*
 * Checks a call placed by host 20000002 through the server. The call page rings with Lina's name
 * and country, and accepting shows the in-call controls with her age added. The server records
 * accepted, then ended once the host hangs up. ringing is shared with other tests to wait for each
 * new call page.
 */
package com.landevik.video;

import static com.landevik.video.OutgoingCallTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A host calling the user through the server, accepted into the call. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncomingCallTest {

    static Activity ringing(AppRun app, Activity before) throws InterruptedException {
        // The top activity must be a call page and not the before activity, so a test that has
        // just left one call page does not pick it up again; the page then gets a second to fill
        // in before it is returned.
        assertTrue(app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity && app.top() != before));
        Activity page = app.top();
        app.run(1000);
        return page;
    }

    @Test
    public void aHostsCallRingsAndIsAcceptedIntoTheCall() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        Activity main = OutgoingCallTest.started(app, 600);
        String uid = UserSession.getUserId();

        AppRun.host("host/call", "hostId", "20000002", "userId", uid);
        Activity page = ringing(app, main);
        assertTrue(AppRun.visibleTexts(page).contains("\"Lina\" \"TR\""));
        page.findViewById(R.id.imv_call_accept).performClick();
        assertTrue(app.runUntil(() -> page.findViewById(R.id.close_btn).isShown()));
        // Once accepted, the subtitle gains the age: the same host shows TR while ringing and TR ·
        // 25 in the call.
        assertTrue(AppRun.visibleTexts(page).contains("\"Lina\" \"TR · 25\""));
        assertEquals("accepted", newest("20000002", "state"));

        // The host hangs up with the chat id of her newest call. The page must finish and the
        // record become ended, where a hang-up before any answer gives cancelled.
        AppRun.host("host/hangup", "chatId", newest("20000002", "chatId"));
        assertTrue(app.runUntil(page::isFinishing));
        assertEquals("ended", newest("20000002", "state"));
    }
}
