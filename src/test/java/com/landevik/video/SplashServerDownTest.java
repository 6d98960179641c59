/*
 * Points the API client at an address that cannot be reached, then launches. The splash's guest
 * login fails, so the login screen opens with no session and with the failure toast.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** No server, so the login screen opens with the failure toast. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashServerDownTest {

    @Test
    public void aServerThatCannotBeReachedLeadsToTheLoginScreenWithTheFailureToast() throws Exception {
        AppRun.pointAtServer();
        // Assigned after pointAtServer and before launch, so the splash's requests go to this
        // address.
        ApiClient.baseUrl = "http://127.0.0.1:1/cu/";
        AppRun app = new AppRun();
        app.launch();
        assertTrue(app.run(5000) instanceof LoginCharmingActivity);
        assertFalse(UserSession.isLoggedIn());
        assertEquals(string(R.string.login_failed_text), ShadowToast.getTextOfLatestToast());
    }

}
