/*
 * Checks the me tab against the account data from the server. A first start shows zero coins and
 * the non-VIP look. After the server grants a week of VIP, a second start shows the name, id, 100
 * coins and the VIP look. The test copies the id and the password from the account dialog and
 * opens each row's page in the container activity and back. It then signs in with Google from the
 * tab, which binds the account instead of switching users. openMeTab, startOnMeTab and open serve
 * other tests.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.FaqFragment;
import com.landevik.video.ui.my.FeedbackFragment;
import com.landevik.video.ui.my.MeEditFragment;
import com.landevik.video.ui.my.MeSettingsFragment;
import com.landevik.video.ui.my.VipFragment;
import com.landevik.video.ui.my.WalletFragment;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab shows the account and its balance from the server and opens its pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeTabTest {

    static Activity openMeTab(AppRun app) throws InterruptedException {
        // Five seconds let the start finish, the main screen must be on top, and then the me tab
        // is selected; main is returned because the tab lives inside it.
        Activity main = app.run(5000);
        assertTrue(main instanceof MainCharmingActivity);
        main.findViewById(R.id.llayout_tab_my).performClick();
        app.run(500);
        return main;
    }

    /** Starts the app and opens its me tab; the main screen is then on top. */
    static AppRun startOnMeTab() throws InterruptedException {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        openMeTab(app);
        return app;
    }

    /** Taps the view on the screen on top; returns the screen it opens. */
    static Activity open(AppRun app, int view) throws InterruptedException {
        // The tap goes to whatever activity is on top at that moment; if the tap opens nothing,
        // the same activity is returned a second later.
        app.top().findViewById(view).performClick();
        return app.run(1000);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void assertVip(Activity main, boolean vip) {
        // VIP is read from two places: the tip icon's drawable resource and the avatar's border
        // colour, #FFF451 with VIP and #FEFEFE without.
        ImageView icon = main.findViewById(R.id.vip_tip_icon);
        assertEquals(vip ? R.drawable.meet_vip_tip_icon : R.drawable.meet_no_vip_tip_icon,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        SimpleDraweeView avatar = main.findViewById(R.id.profile_image);
        assertEquals(Color.parseColor(vip ? "#FFF451" : "#FEFEFE"), avatar.getHierarchy().getRoundingParams().getBorderColor());
    }

    @Test
    public void theTabShowsTheAccountFromTheServerAndOpensItsPages() throws Exception {
        AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        Activity main = openMeTab(first);
        // A new guest starts with 0 coins and without VIP.
        assertEquals("0", text(main.findViewById(R.id.coin_number)));
        assertVip(main, false);

        // an operator grants the guest a week of VIP with its 100 coins; the app starts again
        UserBean user = UserSession.getUser();
        AppRun.host("support/grant", "userId", user.getUserId(), "productId", "vip_week");
        // A second AppRun is launched so the name, id, coins and VIP look are read on a fresh
        // start after the grant.
        AppRun app = new AppRun();
        app.launch();
        main = openMeTab(app);
        assertEquals(user.getNickName(), text(main.findViewById(R.id.user_name)));
        assertEquals("ID " + user.getUserId(), text(main.findViewById(R.id.user_id)));
        assertEquals("100", text(main.findViewById(R.id.coin_number)));
        assertVip(main, true);

        main.findViewById(R.id.user_id).performClick();
        Dialog account = ShadowDialog.getLatestDialog();
        assertEquals(user.getUserId(), text(account.findViewById(R.id.user_id_value)));
        // The account dialog shows the id and the password of the session's user.
        assertEquals(user.getPassword(), text(account.findViewById(R.id.user_pass_value)));
        account.findViewById(R.id.user_pass_copy).performClick();
        // Copying the password closes the dialog; the clipboard then holds the password, and a
        // toast confirms the copy.
        assertFalse(account.isShowing());
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(user.getPassword(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string(R.string.meet_copy_user_info_tip_message), ShadowToast.getTextOfLatestToast());
        // The dialog is opened again because the copy closed it; copying the id replaces the
        // password on the clipboard.
        main.findViewById(R.id.user_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.user_id_copy).performClick();
        assertEquals(user.getUserId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // rows and pages pair up by index; the VIP tip icon and the VIP row both open VipFragment.
        int[] rows = {R.id.user_name, R.id.setting, R.id.vip_tip_icon, R.id.llayout_vip, R.id.wallet, R.id.feedback, R.id.faq};
        Class<?>[] pages = {MeEditFragment.class, MeSettingsFragment.class, VipFragment.class, VipFragment.class,
                WalletFragment.class, FeedbackFragment.class, FaqFragment.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            MEContainerCharmingActivity page = (MEContainerCharmingActivity) app.run(600);
            assertEquals(pages[i], page.getCurrentFragment().getClass());
            // Back from each page must return to the same main activity within 300 ms, so the next
            // row is clicked on the live screen.
            page.onBackPressed();
            assertSame(main, app.run(300));
        }

        // no Google or Facebook account yet: the entrance signs in, binding this account
        assertEquals(View.GONE, main.findViewById(R.id.change_profile_icon).getVisibility());
        main.findViewById(R.id.sign_in_entrance).performClick();
        Activity login = app.run(1000);
        assertTrue(login instanceof LoginCharmingActivity);
        // The Google account g-17 is set before the Google button is tapped, so it can be looked
        // for on the user afterwards.
        GoogleSignIn.setNextAccount("g-17", "google-token");
        login.findViewById(R.id.free_message).performClick();
        main = openMeTab(app);
        // The user id is unchanged, so the sign-in bound g-17 to the existing account; the
        // entrance then hides and the change-profile icon shows.
        assertEquals(user.getUserId(), UserSession.getUserId());
        assertEquals("g-17", UserSession.getUser().getGoogle());
        assertEquals(View.GONE, main.findViewById(R.id.sign_in_entrance).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_profile_icon).getVisibility());
    }
}
