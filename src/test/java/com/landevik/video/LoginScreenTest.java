/*
 * Checks the login screen's id-and-password dialog and its guest button. loggedOut starts the app
 * once to create and record the device's guest, then logs out and starts again so the login screen
 * is on top. send fills in and submits the dialog. The test sends empty fields, then the guest's
 * id with a wrong password, and finally logs in as the guest, which must bring back the same id.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen's id-and-password dialog and its guest login. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginScreenTest {
    /** The device's guest, logged in on the first start. */
    static String guestId;

    /** The first start logs the device's guest in; then the app starts logged out. */
    static AppRun loggedOut() throws InterruptedException {
        AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        assertTrue(first.run(5000) instanceof MainCharmingActivity);
        // The id is kept before the logout so later steps can compare against the one the first
        // start created.
        guestId = UserSession.getUserId();
        return startLoggedOut();
    }

    static AppRun startLoggedOut() throws InterruptedException {
        // With the session cleared before a new AppRun, the fresh start finds no user and must
        // land on the login screen.
        UserSession.logout();
        AppRun app = new AppRun();
        app.launch();
        assertTrue(app.run(5000) instanceof LoginCharmingActivity);
        return app;
    }

    private static void send(Activity login, String id, String password) {
        login.findViewById(R.id.userid_login_button).performClick();
        // The dialog opened by the button is read right after the click, while it is still the
        // latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_user_id)).setText(id);
        ((EditText) dialog.findViewById(R.id.input_password)).setText(password);
        dialog.findViewById(R.id.send_btn).performClick();
    }

    @Test
    public void idAndPasswordAreCheckedThenTheGuestLogsIn() throws Exception {
        AppRun app = loggedOut();
        Activity login = app.top();

        send(login, "", "");
        // An empty id and password leave the dialog showing, and a second later the login screen
        // is still on top.
        assertTrue("an empty field sends nothing", ShadowDialog.getLatestDialog().isShowing());
        assertSame(login, app.run(1000));

        send(login, guestId, "wrong-password");
        assertSame(login, app.run(2000));
        // A wrong password is reported by a toast with the app's failure text, and no session is
        // created.
        assertEquals(string(R.string.login_pass_error_failed_text), ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());

        login.findViewById(R.id.exclusion_button).performClick();
        // The guest button logs in without the dialog; the id must equal the one from the first
        // start, so the device's guest is reused and no new user is made.
        assertTrue(app.run(2000) instanceof MainCharmingActivity);
        assertEquals(guestId, UserSession.getUserId());
    }
}
