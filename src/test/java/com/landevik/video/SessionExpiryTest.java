/*
 * Logs in as a guest and then has the server log the same account in again. The app's next
 * request, made from the feed tab, gets the logged-out answer. The test waits until the login
 * screen is on top, then checks that the session is cleared and the re-login toast was shown.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A call answered "logged in elsewhere" logs the user out and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SessionExpiryTest {

    @Test
    public void aSessionLoggedInElsewhereEndsOnTheLoginScreen() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        Activity main = app.run(5000);
        assertTrue(main instanceof MainCharmingActivity);

        // The same account logs in on another device: this one's session is answered 1005.
        UserBean user = UserSession.getUser();
        // Uses the account's stored id and password, so the server replaces the session this app
        // holds.
        AppRun.host("user/login", "userId", user.getUserId(), "password", user.getPassword());
        main.findViewById(R.id.llayout_tab_feed).performClick();
        // Polls instead of waiting a fixed time, because the screen change follows a network
        // answer.
        assertTrue(app.runUntil(() -> app.top() instanceof LoginCharmingActivity));
        assertFalse(UserSession.isLoggedIn());
        assertTrue(ShadowToast.showedToast(string(R.string.login_need_re_login_text)));
    }
}
