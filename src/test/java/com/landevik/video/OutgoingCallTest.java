/*
 * Holds helpers that other call tests share, plus one test of a call to Amira. A first call with
 * no coins ends in the coin-not-enough dialog and the offer that follows it. The operator then
 * adds 600 coins and a second call rings. Accepting that call on the server must connect the page
 * and fill both video containers. The server's view of a call is read through newest, which
 * scrapes the host's chat list as text, so the checks compare strings such as "ringing" and
 * "accepted".
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** A call to a host from the host's card, as the host answers it on the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OutgoingCallTest {

    /** Taps the call button of the host card showing the name: the first tap greets, the next calls. */
    static void tapCall(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.baby_recycler_view);
        // Only cards that are laid out as children are searched, so a host scrolled out of view
        // ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            // Children without a name view are skipped.
            if (shown != null && name.contentEquals(shown.getText())) {
                list.getChildAt(i).findViewById(R.id.phone_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /** Starts the app to its main screen; the operator gives the user the coins, if any. */
    static Activity started(AppRun app, long coins) throws Exception {
        app.launch();
        Activity main = app.run(5000);
        // Zero or fewer coins skips the operator call, which leaves a new user with none.
        if (coins > 0) {
            AppRun.host("support/coins", "userId", UserSession.getUserId(), "coins", String.valueOf(coins));
        }
        return main;
    }

    /** Calls the host from its card (greeted before); returns the call page. */
    static Activity call(AppRun app, Activity main, String name) throws InterruptedException {
        tapCall(main, name);
        // The result of runUntil is not checked here, so after a timeout the activity returned may
        // be some other page.
        app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity);
        return app.top();
    }

    /** The host's newest call as the server holds it: field -> value. */
    static String newest(String hostId, String field) {
        Matcher rows;
        try {
            // The pattern matches each flat JSON object with no nested braces, so each row of the
            // host/chats reply is matched on its own.
            rows = Pattern.compile("\\{[^{}]*\\}").matcher(AppRun.host("host/chats", "hostId", hostId));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The loop ends on the last match, which is taken as the newest call; with no rows the
        // empty string stays, and the field lookup below returns null.
        String row = "";
        while (rows.find()) {
            row = rows.group();
        }
        // The opening quote is optional, so both strings and numbers match; the capture stops at a
        // quote, comma or closing brace. For example "state":"ringing" gives ringing, and
        // "chatId":123 gives 123.
        Matcher value = Pattern.compile("\"" + field + "\":\"?([^\",}]*)").matcher(row);
        return value.find() ? value.group(1) : null;
    }

    /** The user closes the coin-not-enough dialog and the offer that follows it. */
    static void closeCoinDialogs(AppRun app, Activity page) throws InterruptedException {
        // The coin-not-enough dialog is closed first; after a second the offer dialog that follows
        // it is closed, which lets the call page finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_icon).performClick();
        app.run(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        app.runUntil(page::isFinishing);
    }

    @Test
    public void aCallRingsTheHostAndConnectsWhenTheHostAccepts() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        Activity main = app.run(5000);
        // This first tap only greets the host; the call starts on the next tap, which call makes.
        tapCall(main, "Amira");
        app.run(500);

        // a new user has no coins: the server answers 7001 and the coin-not-enough dialog shows
        Activity page = call(app, main, "Amira");
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(page).contains("[dialog: \"Not enough coins\"")));
        assertTrue(AppRun.visibleTexts(page).contains("[toast: Not enough coins for a video call]"));
        closeCoinDialogs(app, page);
        assertTrue(page.isFinishing());

        AppRun.host("support/coins", "userId", UserSession.getUserId(), "coins", "600");
        Activity call = call(app, main, "Amira");
        app.run(1000);
        String dialing = AppRun.visibleTexts(call);
        assertTrue(dialing, dialing.contains("\"Amira\" \"EG\" \"Waiting for Amira to answer…\""));
        assertEquals("ringing", newest("20000001", "state"));

        // The host accepts on the server, using the chat id of its newest call, and the page must
        // react to that.
        AppRun.host("host/accept", "chatId", newest("20000001", "chatId"));
        assertTrue(app.runUntil(() -> call.findViewById(R.id.close_btn).isShown()));
        app.run(1000);
        assertTrue(AppRun.visibleTexts(call).contains("\"Amira\" \"EG · 23\""));
        assertEquals("accepted", newest("20000001", "state"));
        // the RTC channel is joined: the host's video in the large box, the own camera in the small one
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.flayout_large_container)).getChildCount());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.flayout_small_container)).getChildCount());
    }
}
