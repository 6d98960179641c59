/*
 * Follows one host's texts through three states of the app: the chat list in front, an open
 * conversation, and the app in the background. The first text adds a row to the messages tab.
 * Opening that row shows the next text live. After going home, a further text posts a notification
 * whose pending intent opens the same conversation, which then clears the notification.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/** A host's text arrives in the open chat; in the background it is a notification
 *  whose tap opens that chat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IncomingMessageTest {

    @Test
    public void aHostsTextReachesTheOpenChatAndInTheBackgroundANotificationOpensIt() throws Exception {
        AppRun app = new AppRun();
        Activity main = ConversationListTest.messagesTab(app);
        String me = UserSession.getUserId();
        AppRun.host("host/message", "hostId", "20000002", "userId", me, "text", "hi, it's Lina");
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        // The list must grow to exactly one row for this host's first text before that row is
        // opened.
        assertTrue(app.runUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.chat_item_view).performClick();
        // Two seconds let the conversation open; app.run returns the activity then on top, which
        // must be the chat.
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);

        AppRun.host("host/message", "hostId", "20000002", "userId", me, "text", "are you still there?");
        assertTrue(app.runUntil(() -> AppRun.visibleTexts(chat).contains("are you still there?")));
        chat.findViewById(R.id.common_toolbar_back).performClick();
        app.run(1000);

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // While the app is in front no notification is posted, even though a text arrived and the
        // chat was just left; this zero is the baseline for the background step.
        assertEquals(0, notifications.size());
        app.home();
        AppRun.host("host/message", "hostId", "20000002", "userId", me, "text", "call me tonight");
        // The notification is looked up by id 20000002, the host id, so this wait depends on the
        // app posting it under that id.
        assertTrue(app.runUntil(() -> notifications.getNotification(20000002) != null));
        Notification notification = notifications.getNotification(20000002);
        // Sending the content intent performs the tap; the activity it opens must show the text
        // that caused the notification and must cancel it.
        notification.contentIntent.send();
        Activity opened = app.run(2000);
        assertTrue(opened instanceof ConversationCharmingActivity);
        assertTrue(AppRun.visibleTexts(opened).contains("call me tonight"));
        assertEquals("the chat cancels its notification", 0, notifications.size());
    }
}
