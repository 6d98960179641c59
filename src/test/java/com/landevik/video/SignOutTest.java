/*
 * Creates a guest in a first run. The operator then grants coin_600 so the account has coins, and
 * a second run opens the settings through the MeTabTest helpers. The sign-out button shows a
 * dialog with the account's id and password, and confirming it signs out. The test then checks the
 * login screen, the toast, that the settings screen is finishing, that the session is cleared, and
 * that the server rejects the old auth key with code 1001.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.landevik.video.network.user.UserBean;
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

/** Signing out from the settings, with the account's id and password shown first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SignOutTest {

    @Test
    public void anAccountWithCoinsSeesItsCredentialsThenSignsOut() throws Exception {
        AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        assertTrue(first.run(5000) instanceof MainCharmingActivity);
        UserBean user = UserSession.getUser();
        // Saved before signing out so the server's answer to this key can be checked afterwards.
        String session = UserSession.getAuthKey();
        // The grant happens between the two runs, so the second start reads an account that has
        // coins.
        AppRun.host("support/grant", "userId", user.getUserId(), "productId", "coin_600");
        AppRun app = new AppRun();
        app.launch();
        MeTabTest.openMeTab(app);
        Activity settings = MeTabTest.open(app, R.id.setting);

        settings.findViewById(R.id.userid_login_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog line is the label resource, one space, then the value.
        assertEquals(string(R.string.meet_dialog_show_user_id) + " " + user.getUserId(),
                ((TextView) dialog.findViewById(R.id.user_id)).getText().toString());
        assertEquals(string(R.string.meet_dialog_show_user_password) + " " + user.getPassword(),
                ((TextView) dialog.findViewById(R.id.user_password)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(app.runUntil(() -> app.top() instanceof LoginCharmingActivity));
        assertEquals(string(R.string.meet_sign_out_success), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        String answer = AppRun.asUser(session, "user/balance");
        // The raw answer is the failure message, so a mismatch shows what the server returned for
        // the old key.
        assertTrue(answer, answer.contains("\"code\":1001"));
    }
}
