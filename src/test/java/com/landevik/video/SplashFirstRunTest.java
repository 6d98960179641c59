/*
 * Checks that launch opens the splash and that, within five seconds, a guest login reaches the
 * main screen with a stored session and the success toast. The server then sends a host's message
 * to the user, and the test polls the RongIM conversation list until it is not empty. It expects
 * one conversation from that host, holding the text. The string helper reads resources for the
 * other tests as well.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.SplashCharmingActivity;
import com.video.charming.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The splash on the first run logs in as a guest, or opens the login screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashFirstRunTest {

    @Test
    public void guestLoginStoresTheUserConnectsImAndOpensTheMainScreen() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        assertTrue(app.launch() instanceof SplashCharmingActivity);
        Activity main = app.run(5000);
        assertTrue(main instanceof MainCharmingActivity);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(string(R.string.login_suc_text), ShadowToast.getTextOfLatestToast());

        // IM is connected with the user's token: a host's message arrives in its conversation.
        AppRun.host("host/message", "hostId", "20000001", "userId", UserSession.getUserId(), "text", "hello");
        List<Conversation> conversations = new ArrayList<>();
        // Each poll issues a new asynchronous list request; its callback replaces the collected
        // list, and the condition reads whatever has arrived by then.
        assertTrue(app.runUntil(() -> {
            RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> list) {
                    conversations.clear();
                    conversations.addAll(list);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
            return !conversations.isEmpty();
        }));
        assertEquals(1, conversations.size());
        assertEquals("20000001", conversations.get(0).getTargetId());
        assertEquals("hello", ((TextMessage) conversations.get(0).getLatestMessage()).getContent());
    }

    /**
     * Reads a string resource from the Robolectric application; other tests use it through a
     * static import.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
