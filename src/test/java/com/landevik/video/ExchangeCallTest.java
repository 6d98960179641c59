/*
 * Turns on exchange mode for host 20000001, places a call to that host, and then has the host
 * accept on the chat that the call created. The test checks that no new page opens for the
 * call-back. The same dialing page stays on top and shows its close button once connected. The
 * server must record the chat as accepted with the app's own user as callee, because the host's
 * call-back reverses the roles.
 */
package com.landevik.video;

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

/** Exchange ("rush") mode: the host answers a call by calling back on the same chat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExchangeCallTest {

    @Test
    public void theHostsCallBackIsAcceptedOnTheSamePage() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        Activity main = OutgoingCallTest.started(app, 600);
        // The user id is read before dialing so that the callee check at the end compares against
        // the logged-in session.
        String uid = UserSession.getUserId();
        AppRun.host("host/exchange", "hostId", "20000001", "on", "1");
        OutgoingCallTest.tapCall(main, "Amira");
        app.run(500);
        Activity call = OutgoingCallTest.call(app, main, "Amira");
        app.run(1000);

        // the call-back invite opens no incoming page: the dialing page accepts it and connects
        AppRun.host("host/accept", "chatId", newest("20000001", "chatId"));
        assertTrue(app.runUntil(() -> call.findViewById(R.id.close_btn).isShown()));
        assertEquals(call, app.top());
        assertEquals("accepted", newest("20000001", "state"));
        assertEquals(uid, newest("20000001", "calleeId"));
    }
}
