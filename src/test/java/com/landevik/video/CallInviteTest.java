package com.landevik.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Messages job 8: a host's call invite arrives as an IM message and opens the call screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallInviteTest {

    @Test
    public void aHostsInviteOpensTheIncomingCallScreen() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        app.run(5000);
        AppRun.host("host/call", "hostId", "20000002", "userId", UserSession.getUserId());
        assertTrue(app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity));
        Activity call = app.top();
        assertTrue(AppRun.visibleTexts(call), AppRun.visibleTexts(call).contains("Lina"));
    }
}
