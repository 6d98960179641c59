/*
 * Sets the server's cloud config so that every greeting draws a scripted reply, greets all hosts,
 * and then moves the main looper's clock forward so delayed messages and a missed call arrive. The
 * previews helper flattens the conversation list into one string, which checks content and order
 * at once; open clicks a row and waits. The test reads the missed call's message and the video
 * message. Next it pays VIP on the web, sends an answer and advances 60 seconds of looper time to
 * find one of the canned call-me replies.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.ui.PlayCharmingActivity;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Greeted hosts' scripted messages arrive after their delays, a round in the
 *  foreground brings the next host's, and answering one brings a canned reply. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SeduceMessagesTest {

    /** Each conversation as "title: preview", newest first. */
    private static String previews(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Example: rows A and B give "A: x, B: y"; the separator is only added between rows,
            // so the string has no trailing comma.
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.chat_item_title)).getText()).append(": ")
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.chat_item_content)).getText()).append(i + 1 < list.getChildCount() ? ", " : "");
        }
        return out.toString();
    }

    private static Activity open(AppRun app, RecyclerView list, int row) throws InterruptedException {
        list.getChildAt(row).findViewById(R.id.chat_item_view).performClick();
        return app.run(2000);
    }

    private static void idle(Duration time) {
        // Advances the paused main looper's clock and runs the tasks that fall due, so delays of
        // minutes pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void greetedHostsWriteARoundBringsTheNextAndAnAnswerGetsACannedReply() throws Exception {
        // The operator lets every greeting draw a scripted reply (the default chance is 70 %).
        AppRun.pointAtServer().setCloudConfig("CA_100003", "sayhi_msg_random", 100);
        AppRun app = new AppRun();
        app.launch();
        Activity main = app.run(5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wrapper).performClick();
        main.findViewById(R.id.llayout_tab_msg).performClick();
        // Eleven seconds of app time are given before the list is read for the greeted hosts'
        // messages.
        app.run(11000);
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        assertEquals("Amira: [Video], Lina: [Image]", previews(list));

        idle(Duration.ofMinutes(3));
        app.run(1000);
        idle(Duration.ofSeconds(10));
        // The call is awaited with runUntil after the looper moves ahead, rather than with a fixed
        // wait.
        assertTrue("Sofia's missed call rings as a seduce call", app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity));
        Activity call = app.top();
        assertTrue(AppRun.visibleTexts(call), AppRun.visibleTexts(call).contains("Sofia"));
        // Finishing the call without answering leaves it as a missed call, which the list then
        // shows first.
        call.finish();
        app.run(1000);
        assertEquals("Sofia: [Video call], Amira: [Video], Lina: [Image]", previews(list));
        Activity sofia = open(app, list, 0);
        assertTrue(AppRun.visibleTexts(sofia), AppRun.visibleTexts(sofia).contains("Hey, call me later!"));
        assertTrue(sofia.findViewById(R.id.chat_item_audio_layout_content).isShown());
        sofia.findViewById(R.id.common_toolbar_back).performClick();
        app.run(1000);

        // With the call entry now on top, index 1 is the first greeted host's conversation.
        Activity amira = open(app, list, 1);
        assertTrue(amira instanceof ConversationCharmingActivity);
        assertTrue(AppRun.visibleTexts(amira).contains("Hello! Are you there?"));
        amira.findViewById(R.id.chat_item_content_video).performClick();
        Activity video = app.run(1000);
        assertTrue(video instanceof PlayCharmingActivity);
        video.onBackPressed();
        app.run(1000);

        ChatScreenTest.payVipOnTheWeb();
        amira.findViewById(R.id.reply_and_ask_btn).performClick();
        app.run(3000).onBackPressed();
        app.run(1000);
        ((EditText) amira.findViewById(R.id.conversation_edt)).setText("I'm here");
        amira.findViewById(R.id.conversation_send).performClick();
        app.run(1000);
        // Sixty seconds of looper time pass before the reply is checked, and any entry of the
        // callme array counts.
        idle(Duration.ofSeconds(60));
        app.run(500);
        String[] callMe = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.txt_callme);
        String shown = AppRun.visibleTexts(amira);
        assertTrue(shown, Arrays.stream(callMe).anyMatch(shown::contains));
    }
}
