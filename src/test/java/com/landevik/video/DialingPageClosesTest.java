/*
 * Places three calls to the same host and checks how the dialing page ends each time. The
 * in-process server plays the host's side through its host endpoints: a refusal keyed by the
 * newest chat id, a presence change to busy, or no answer at all. The host is set back to online
 * after the busy case so that the third call can ring out. Every server-side check reads the
 * host's newest chat, so each step depends on the call made just before it.
 */
package com.landevik.video;

import static com.landevik.video.OutgoingCallTest.call;
import static com.landevik.video.OutgoingCallTest.newest;
import static com.landevik.video.OutgoingCallTest.started;
import static com.landevik.video.OutgoingCallTest.tapCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The calls that don't connect: the host refuses, is busy (6006) or does not answer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialingPageClosesTest {

    @Test
    public void theDialingPageClosesWhenTheHostRefusesIsBusyOrDoesNotAnswer() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        Activity main = started(app, 600);
        tapCall(main, "Lina");
        app.run(500);

        Activity refused = call(app, main, "Lina");
        // The refusal names the chat the server recorded last for host 20000002, so it has to come
        // after the call that created that chat.
        AppRun.host("host/refuse", "chatId", newest("20000002", "chatId"));
        assertTrue(app.runUntil(refused::isFinishing));
        assertEquals("refused", newest("20000002", "state"));

        // 6006: the page closes and the call-limit tip shows on the screen beneath
        AppRun.host("host/presence", "hostId", "20000002", "status", "busy");
        tapCall(main, "Lina");
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(main).contains("reached the call limit")));
        // In the busy case no dialing page is left on top; the main screen is still the top
        // activity.
        assertEquals(main, app.top());
        AppRun.host("host/presence", "hostId", "20000002", "status", "online");

        Activity unanswered = call(app, main, "Lina");
        // The unanswered page is still open after 20 s and finished after 41 s, so its ring
        // timeout falls between the two.
        app.run(20000);
        assertFalse(unanswered.isFinishing());
        app.run(21000);
        assertTrue(unanswered.isFinishing());
        assertTrue(AppRun.visibleTexts(main).contains("[toast: No one answered]"));
        // The server may mark the chat cancelled only after the page has closed, so this waits
        // instead of asserting at once.
        assertTrue(app.runUntil(() -> "cancelled".equals(newest("20000002", "state"))));
    }
}
