/*
 * Has two hosts message the user and checks the messages tab's conversation list: newest first,
 * unread count, preview text and online mark, pinning that moves a row to the top and turns the
 * menu item into Unpin, reading on open, the tab's total unread count, the profile opened from the
 * avatar, and deleting from the long-press menu. messagesTab is shared with other tests as their
 * way in.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The conversation list of the messages tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ConversationListTest {

    private static View row(RecyclerView list, int i, int id) {
        // i is the i-th laid-out child, so these helpers address rows as they are on screen, not
        // adapter positions.
        return list.getChildAt(i).findViewById(id);
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) row(list, i, R.id.chat_item_title)).getText().toString();
    }

    private static void menu(RecyclerView list, int i, int item) {
        row(list, i, R.id.chat_item_view).performLongClick();
        // The long press opens a menu dialog, and the item is looked up in the newest dialog of
        // the run.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Starts the app and opens the messages tab the way a user does; returns the main screen. */
    static Activity messagesTab(AppRun app) throws InterruptedException {
        // Pointing at the server comes first, before launch creates the Application, so callers of
        // messagesTab need no call of their own.
        AppRun.pointAtServer();
        app.launch();
        Activity main = app.run(5000);
        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(1000);
        return main;
    }

    @Test
    public void hostsMessagesListPinnedFirstWithStatusUnreadChatProfileAndDelete() throws Exception {
        AppRun app = new AppRun();
        Activity main = messagesTab(app);
        assertTrue(AppRun.visibleTexts(main).contains("No messages yet"));

        String me = UserSession.getUserId();
        AppRun.host("host/message", "hostId", "20000001", "userId", me, "text", "hello from Amira");
        AppRun.host("host/message", "hostId", "20000003", "userId", me, "text", "hello from Sofia");
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        // The message from host 20000003 is sent second and is expected at index 0, above the
        // first sender's row.
        assertTrue(app.runUntil(() -> list.getChildCount() == 2 && title(list, 1).equals("Amira") && title(list, 0).equals("Sofia")));
        assertEquals(View.GONE, main.findViewById(R.id.chat_empty_view).getVisibility());
        assertEquals("1", ((TextView) row(list, 1, R.id.chat_item_count)).getText().toString());
        assertEquals("hello from Amira", ((TextView) row(list, 1, R.id.chat_item_content)).getText().toString());
        assertEquals("Amira is online", View.VISIBLE, row(list, 1, R.id.chat_item_status).getVisibility());
        assertEquals("Sofia is offline", View.GONE, row(list, 0, R.id.chat_item_status).getVisibility());

        // Pinning the row at index 1 moves it to index 0 even though its message is older.
        menu(list, 1, R.id.dialog_top);
        app.run(1000);
        assertEquals("Amira", title(list, 0));
        row(list, 0, R.id.chat_item_view).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Unpin", ((TextView) dialog.findViewById(R.id.dialog_top)).getText().toString());
        dialog.dismiss();

        row(list, 0, R.id.chat_item_view).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);
        assertTrue(AppRun.visibleTexts(chat).contains("\"Amira\""));
        assertTrue(AppRun.visibleTexts(chat).contains("hello from Amira"));
        chat.findViewById(R.id.common_toolbar_back).performClick();
        app.run(1000);
        assertEquals("read once opened", View.GONE, row(list, 0, R.id.chat_item_count).getVisibility());
        // Once the first host's chat has been read, the tab total of 1 is the other conversation's
        // unread message.
        assertEquals("1", ((TextView) main.findViewById(R.id.message_total_count_txt)).getText().toString());

        app.run(600);
        // After pinning, index 1 holds the other host's row; clicking its avatar area opens that
        // host's profile.
        row(list, 1, R.id.chat_item_header_click).performClick();
        Activity profile = app.run(2000);
        assertTrue(profile instanceof BabyInfoCharmingActivity);
        assertTrue(AppRun.visibleTexts(profile).contains("Sofia"));
        profile.finish();
        // The run destroys the finished profile, so the main screen is back on top for the long
        // press.
        app.run(500);

        // Deleting the unpinned row leaves only the pinned conversation.
        menu(list, 1, R.id.dialog_delete);
        app.run(1000);
        assertEquals(1, list.getChildCount());
        assertEquals("Amira", title(list, 0));
    }
}
