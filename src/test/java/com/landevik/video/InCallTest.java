/*
 * Drives a call to Amira from dialing, through the in-call overlay, to the rating dialog. It
 * checks both what the screen shows and the server's record of the call. connected reuses
 * OutgoingCallTest's start and dial helpers, has the server accept as the host, and waits until
 * the hang-up button shows. The test then trades chat and gifts both ways, sends a two-Rose combo
 * and hangs up. It reads the coin balance after each charge before answering the rating.
 */
package com.landevik.video;

import static com.landevik.video.OutgoingCallTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: the in-call overlay (chat both ways, gifts both ways, hang-up) and the rating after the call. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InCallTest {

    /** The app started, the coins given to the user, a call to Amira accepted by her; returns the call page. */
    static Activity connected(AppRun app, long coins) throws Exception {
        // The coins argument is the user's starting balance; the test passes 250 so that every
        // later balance can be traced exactly.
        Activity main = OutgoingCallTest.started(app, coins);
        OutgoingCallTest.tapCall(main, "Amira");
        app.run(500);
        Activity call = OutgoingCallTest.call(app, main, "Amira");
        app.run(1000);
        // The server accepts as the host using the chat id of host 20000001's newest call, which
        // is the one just dialed; the close button showing is the sign the call is connected.
        AppRun.host("host/accept", "chatId", newest("20000001", "chatId"));
        app.runUntil(() -> call.findViewById(R.id.close_btn).isShown());
        app.run(1000);
        return call;
    }

    private static long coins() throws Exception {
        // The balance is cut out of the reply with a regular expression, not a JSON parser. A body
        // holding "result":230 becomes "230"; a reply without that field leaves the whole body,
        // and parseLong then throws.
        String balance = AppRun.host("support/coins", "userId", UserSession.getUserId(), "coins", "0");
        return Long.parseLong(balance.replaceAll(".*\"result\":(\\d+).*", "$1"));
    }

    @Test
    public void theUserTalksSendsGiftsHangsUpAndRatesTheCall() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        Activity call = connected(app, 250);
        String uid = UserSession.getUserId();

        call.findViewById(R.id.message_btn).performClick();
        ((EditText) call.findViewById(R.id.input_edit)).setText("hello Amira");
        call.findViewById(R.id.send_btn).performClick();
        AppRun.host("host/callText", "hostId", "20000001", "userId", uid, "text", "hi there");
        RecyclerView chat = call.findViewById(R.id.chat_log);
        // Both directions are checked in one wait: the host's text sent through the server and the
        // user's own sent text must both be among the quoted visible texts.
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(call).contains("\"hi there\"")
                && AppRun.visibleTexts(call).contains("\"hello Amira\"")));

        // The host sends gift code 102; the overlay must then show a line with Amira, Kiss and x1.
        AppRun.host("host/gift", "hostId", "20000001", "userId", uid, "code", "102");
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(call).contains("\"Amira\" \"Kiss\" \"x1\"")));

        // the box opened for the first time shows the server's gifts; Rose is sent twice in a combo
        call.findViewById(R.id.gift_btn).performClick();
        app.run(1000);
        Dialog box = ShadowDialog.getLatestDialog();
        String shown = AppRun.visibleTexts(call);
        assertTrue(shown, shown.contains("[dialog: \"Rose\" \"10\" \"Kiss\" \"99\" \"Crown\" \"520\" \"Castle\" \"1314\" \"250\""));
        ((RecyclerView) box.findViewById(R.id.item_gift_box_recycler_view)).getChildAt(0).performClick();
        box.findViewById(R.id.fragment_gift_box_send).performClick();
        app.run(1000);
        box.findViewById(R.id.dialog_gift_box_combo_view).performClick();
        app.run(1000);
        // The 250 starting coins minus two Roses at 10 each leaves 230; one send without the combo
        // tap would leave 240.
        assertEquals(230, coins());
        assertTrue(AppRun.visibleTexts(call).contains("\"Rose\" \"x2\""));
        // The gift box is dismissed before the hang-up so the close button is tapped on the call
        // page, not under the dialog.
        box.dismiss();

        call.findViewById(R.id.close_btn).performClick();
        assertTrue(app.runUntil(() -> "ended".equals(newest("20000001", "state"))));
        // Hanging up makes the server record a charge of 60, so the balance falls from 230 to 170.
        assertEquals("60", newest("20000001", "charged"));
        assertEquals(170, coins());
        app.run(1000);
        assertTrue(AppRun.visibleTexts(app.top()).contains("How was the video call?"));
        // Tapping the good emoji on the rating dialog must reach the server as the rating good for
        // this call.
        ShadowDialog.getLatestDialog().findViewById(R.id.imv_good_emoji).performClick();
        assertTrue(app.runUntil(() -> "good".equals(newest("20000001", "rating"))));
    }
}
