/*
 * Receives a host's message, opens it as a chat and checks that writing is hidden until the user
 * buys VIP on the web; after that, texts, an emoji, a paid gift, a resend after a failed send and
 * a video call all work. The helpers pay through the server's web pay routes, type and send, find
 * a shown text view by its exact text and return the chat list's last laid-out row.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The chat screen; only a VIP may write. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatScreenTest {
    /** The user buys a week of VIP on the web pay page. */
    static void payVipOnTheWeb() throws Exception {
        // Needs a signed-in session, since the order is placed with the user's authKey; the
        // order's merTransNo is what the host-side completion call takes as orderId.
        String order = AppRun.asUser(UserSession.getUser().authKey, "pay/coda", "productId", "vip_week");
        String orderId = JsonParser.parseString(order).getAsJsonObject().getAsJsonObject("result").get("merTransNo").getAsString();
        AppRun.host("pay/page/complete", "orderId", orderId);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.conversation_edt)).setText(text);
        chat.findViewById(R.id.conversation_send).performClick();
    }

    /** The shown view with this text under root. */
    private static View find(View root, String text) {
        // A hidden ancestor makes isShown false for everything beneath it, so text in a closed
        // panel never matches even though the search still walks it; the first match in
        // depth-first order wins.
        if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View lastRow(Activity chat) {
        RecyclerView rows = chat.findViewById(R.id.rv_chat_list);
        // getChildAt gives the last row laid out, which is the newest message only while the list
        // shows its end.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    @Test
    public void aVipWritesSendsEmojiAndGiftsResendsAFailedTextAndCalls() throws Exception {
        AppRun app = new AppRun();
        // messagesTab also points the app at the server, so this test makes no call of its own.
        Activity main = ConversationListTest.messagesTab(app);
        AppRun.host("host/message", "hostId", "20000001", "userId", UserSession.getUserId(), "text", "hello from Amira");
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        assertTrue(app.runUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.chat_item_view).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);
        assertTrue(AppRun.visibleTexts(chat).contains("hello from Amira"));
        assertFalse("no input without VIP", chat.findViewById(R.id.conversation_edt).isShown());

        // VIP is bought through the server's routes, not through the app's pay screens.
        payVipOnTheWeb();
        chat.findViewById(R.id.reply_and_ask_btn).performClick();
        Activity vip = app.run(3000);
        assertTrue(vip instanceof MEContainerCharmingActivity);
        vip.onBackPressed();
        app.run(1000);
        assertEquals(chat, app.top());
        assertTrue(chat.findViewById(R.id.conversation_edt).isShown());

        send(chat, "hi Amira");
        app.run(2000);
        assertTrue(AppRun.visibleTexts(chat).contains("hi Amira"));
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.chat_item_fail).getVisibility());

        chat.findViewById(R.id.conversation_emoji).performClick();
        app.run(500);
        assertTrue(chat.findViewById(R.id.rl_emotion).isShown());
        // The emoji's cell is found by its text among the shown views of the emotion panel, and
        // the click puts that same text into the input.
        find(chat.findViewById(R.id.rl_emotion), "\uD83D\uDE00").performClick();
        assertEquals("\uD83D\uDE00", ((EditText) chat.findViewById(R.id.conversation_edt)).getText().toString());

        chat.findViewById(R.id.conversation_gift).performClick();
        // The gift panel loads its list, so the test waits for a shown 10 label; the click goes to
        // that label's parent, the gift cell.
        assertTrue(app.runUntil(() -> find(chat.findViewById(R.id.rl_gift), "10") != null));
        RecyclerView rows = chat.findViewById(R.id.rv_chat_list);
        // Counting adapter items rather than laid-out children catches the new message even if it
        // lands below the visible rows.
        int shown = rows.getAdapter().getItemCount();
        ((View) find(chat.findViewById(R.id.rl_gift), "10").getParent()).performClick();
        assertTrue("the gift is a message in the chat", app.runUntil(() -> rows.getAdapter().getItemCount() == shown + 1));
        String balance = AppRun.asUser(UserSession.getUser().authKey, "user/balance");
        assertEquals("100 coins of the VIP week less the 10-coin rose", 90,
                JsonParser.parseString(balance).getAsJsonObject().getAsJsonObject("result").get("coin").getAsInt());

        String relay = RongIMClient.relayUrl;
        // Pointing the static relay URL at a local port where the send fails makes the next
        // message fail; the saved URL is restored before the resend so that one can succeed.
        RongIMClient.relayUrl = "http://127.0.0.1:1/cu/";
        send(chat, "are you there?");
        app.run(2000);
        assertEquals("the network is down", View.VISIBLE, lastRow(chat).findViewById(R.id.chat_item_fail).getVisibility());
        RongIMClient.relayUrl = relay;
        // rowsBefore is counted after the failed message is in the list, so a resend that added an
        // item would make the count differ.
        int rowsBefore = rows.getAdapter().getItemCount();
        lastRow(chat).findViewById(R.id.chat_item_fail).performClick();
        app.run(2000);
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.chat_item_fail).getVisibility());
        assertEquals("the resent message replaces its failed row", rowsBefore, rows.getAdapter().getItemCount());

        chat.findViewById(R.id.conversation_video).performClick();
        Activity call = app.run(2000);
        assertTrue(call instanceof VideoChatCharmingActivity);
        assertTrue(AppRun.visibleTexts(call).contains("Amira"));
    }
}
