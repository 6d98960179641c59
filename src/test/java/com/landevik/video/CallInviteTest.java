package com.landevik.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.videochat.VideoChatCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Messages job 8: a host's call invite or calling guide arrives as an IM message and opens the call screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CallInviteTest {

    /** Starts the app, then the host Lina acts through the given path; returns the call screen. */
    private static Activity callScreenAfter(AppRun app, String path) throws Exception {
        AppRun.pointAtServer();
        app.launch();
        app.run(5000);
        AppRun.host(path, "hostId", "20000002", "userId", UserSession.getUserId());
        assertTrue(app.runUntil(() -> app.top() instanceof VideoChatCharmingActivity));
        Activity call = app.top();
        assertTrue(AppRun.visibleTexts(call), AppRun.visibleTexts(call).contains("Lina"));
        return call;
    }

    @Test
    public void aHostsInviteOpensTheIncomingCallScreen() throws Exception {
        callScreenAfter(new AppRun(), "host/call");
    }

    @Test
    public void aHostsCallingGuideOpensTheCallScreenWhoseAnswerCallsTheHost() throws Exception {
        AppRun app = new AppRun();
        Activity call = callScreenAfter(app, "host/guide");
        // A guide's answer is the user's own call to the host, which a guest's coins don't cover.
        call.findViewById(R.id.imv_call_accept).performClick();
        app.run(2000);
        assertTrue(AppRun.visibleTexts(call), AppRun.visibleTexts(call).contains("[dialog: \"Not enough coins\""));
    }
}
