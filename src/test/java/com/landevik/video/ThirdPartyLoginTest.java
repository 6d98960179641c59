/*
 * Starts logged out on the login screen through the LoginScreenTest helpers and checks that both
 * sign-in buttons are visible. A Google click with no account queued returns to the same screen,
 * still logged out. With an account queued it reaches the main screen and stores the Google id,
 * and Facebook is checked the same way. Finally, back on the login screen finishes it.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Google and Facebook sign-in as the remote config shows them; back leaves the app. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ThirdPartyLoginTest {

    @Test
    public void signInsBindTheAccountOrCancelBackToTheScreen() throws Exception {
        AppRun app = LoginScreenTest.loggedOut();
        Activity login = app.top();
        View google = login.findViewById(R.id.free_message);
        assertEquals("the remote config names a Google client", View.VISIBLE, google.getVisibility());
        assertEquals("the remote config names a Facebook app", View.VISIBLE,
                login.findViewById(R.id.match_button).getVisibility());

        google.performClick();
        // assertSame requires the very same activity instance on top, not a newly opened login
        // screen.
        assertSame("cancelled: back to the screen", login, app.run(2000));
        assertFalse(UserSession.isLoggedIn());

        // Queues the account that the next Google sign-in returns; the earlier click ran without
        // one.
        GoogleSignIn.setNextAccount("g-77", "google-token");
        google.performClick();
        assertTrue(app.run(2000) instanceof MainCharmingActivity);
        assertEquals("g-77", UserSession.getUser().getGoogle());

        // Each sign-in gets a fresh logged-out start, because the previous one left the user
        // logged in.
        app = LoginScreenTest.startLoggedOut();
        LoginManager.setNextAccount("fb-88", "facebook-token");
        app.top().findViewById(R.id.match_button).performClick();
        assertTrue(app.run(2000) instanceof MainCharmingActivity);
        assertEquals("fb-88", UserSession.getUser().getFb());

        app = LoginScreenTest.startLoggedOut();
        login = app.top();
        login.onBackPressed();
        assertTrue("back while logged out leaves the app", login.isFinishing());
    }
}
