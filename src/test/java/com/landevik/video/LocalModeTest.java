/*
 * Starts a user with no IM token, with the server set to hand one out on request, and follows
 * local mode up to the purchase. After the first dialog's button, thirty idle seconds bring
 * Amira's free video. The messages tab is then used to pin Amira and to delete the other chat
 * before the statuses return. Paying for VIP on the web and coming back from the reply screen must
 * leave the app able to receive a host message in the open chat.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.FakeVideoCharmingActivity;
import com.video.charming.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Messages jobs 6 and 1 for a user without an IM token (the app's local mode): the free-video
 *  schedule opens a host's free video; once paid, the app fetches a token and host messages arrive. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalModeTest {

    @Test
    public void freeVideosRingUntilThePurchaseBringsAnImTokenAndHostMessages() throws Exception {
        // The flag is set before the app starts, so it already holds when the app first talks to
        // the server.
        AppRun.pointAtServer().setImTokenOnRequest(true);
        AppRun app = new AppRun();
        app.launch();
        Activity main = app.run(5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wrapper).performClick();

        // Idling the main looper moves its clock thirty seconds forward at once, so the scheduled
        // free video comes due without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue("Amira's free video is due 30 s after the list", app.runUntil(() -> app.top() instanceof FakeVideoCharmingActivity));
        Activity video = app.top();
        assertTrue(AppRun.visibleTexts(video), AppRun.visibleTexts(video).contains("Amira"));
        // Finishing the video directly returns to the main screen without using its own controls.
        video.finish();
        app.run(1000);

        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(1000);
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        // The two chats may be listed in either order, so Amira's row is found from the first
        // title: 0 if it reads Amira, otherwise 1.
        int amira = ((TextView) list.getChildAt(0).findViewById(R.id.chat_item_title)).getText().toString().equals("Amira") ? 0 : 1;
        // pinning Amira reloads the list and asks for the statuses; the other chat is deleted before they come
        list.getChildAt(amira).findViewById(R.id.chat_item_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_top).performClick();
        // After pinning, Amira is at row 0, so row 1 is the other chat, which is deleted while the
        // statuses are still on their way.
        list.getChildAt(1).findViewById(R.id.chat_item_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete).performClick();
        app.run(1000);
        assertEquals("the deleted chat stays gone", 1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.chat_item_view).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);

        ChatScreenTest.payVipOnTheWeb();
        chat.findViewById(R.id.reply_and_ask_btn).performClick();
        // app.run returns the page the reply button opened; backing out of it returns to the chat,
        // where Amira's message must then appear.
        app.run(3000).onBackPressed();
        app.run(1000);
        AppRun.host("host/message", "hostId", "20000001", "userId", UserSession.getUserId(), "text", "you got VIP!");
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(chat).contains("you got VIP!")));
    }
}
