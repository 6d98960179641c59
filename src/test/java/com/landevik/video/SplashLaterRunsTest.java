/*
 * Starts the app three times over one stored session. The first start logs in as a guest, the
 * second reaches the main screen with the stored session, and after a direct logout the third
 * opens the login screen.
 */
package com.landevik.video;

import static org.junit.Assert.assertTrue;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Later starts go to the main screen while logged in, else to the login screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashLaterRunsTest {

    @Test
    public void laterStartsFollowTheSession() throws Exception {
        AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        assertTrue(first.run(5000) instanceof MainCharmingActivity);

        AppRun again = new AppRun();
        again.launch();
        assertTrue(again.run(5000) instanceof MainCharmingActivity);

        // Called directly while no app is running, so only the stored session changes before the
        // third start.
        UserSession.logout();
        AppRun loggedOut = new AppRun();
        loggedOut.launch();
        assertTrue(loggedOut.run(5000) instanceof LoginCharmingActivity);
    }
}
