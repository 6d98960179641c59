/*
 * Runs the app three times against the test server, and all three runs share one guest account. In
 * the first run the guest has no coins, and closing the coin dialog brings the new-user offer. The
 * operator then grants coin_600 and takes 600 coins away, so the account has paid before and holds
 * nothing. The second run must offer the "Double coins" repurchase instead of the new-user offer.
 * A purchase is then cancelled while the server is down, and the third start must still show the
 * repurchase once the status loads.
 */
package com.landevik.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The payment gate's other branch: a user who has paid before and is out of coins is offered the
 *  old-user repurchase ("one free") after a coin-not-enough close, not the new-user benefit; with
 *  the benefit also seen before paying, a later start offers the repurchase again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RepurchaseGateTest {

    @Test
    public void aPayerOutOfCoinsIsOfferedTheRepurchaseAfterTheCoinNotEnoughClose() throws Exception {
        ReplacementServer server = AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        Activity firstMain = first.run(5000);
        // before paying, the guest out of coins was offered the new-user benefit and closed it
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) firstMain.findViewById(R.id.baby_recycler_view)).getChildAt(1).performClick();
        first.run(3000).findViewById(R.id.video_chat).performClick();
        first.run(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_icon).performClick();
        // Establishes that a non-payer sees the new-user offer, so its absence later can only come
        // from the paid record.
        assertTrue(AppRun.visibleTexts(first.run(1000)).contains("New user offer"));
        // the guest bought 600 coins earlier and has spent them: the operator's records say so
        String userId = UserSession.getUserId();
        // The grant comes first and the deduction second, so the purchase stays on record while
        // the balance goes back to zero.
        AppRun.host("support/grant", "userId", userId, "productId", "coin_600");
        AppRun.host("support/coins", "userId", userId, "coins", "-600");
        AppRun app = new AppRun();
        app.launch();
        Activity main = app.run(5000);
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) main.findViewById(R.id.baby_recycler_view)).getChildAt(1).performClick();
        Activity profile = app.run(3000);
        profile.findViewById(R.id.video_chat).performClick();
        Activity call = app.run(3000);
        String texts = AppRun.visibleTexts(call);
        // The whole visible text is the failure message, so a failed check shows what the call
        // screen displayed.
        assertTrue(texts, texts.contains("[dialog: \"Not enough coins\""));

        ShadowDialog.getLatestDialog().findViewById(R.id.close_icon).performClick();
        app.run(1000);
        texts = AppRun.visibleTexts(app.top());
        assertTrue(texts, texts.contains("\"Double coins\""));
        // Both checks read the same text snapshot of the top screen, taken after the close.
        assertFalse(texts, texts.contains("New user offer"));

        // the user cancels buying it while the network is down, so the status is not loaded at the
        // next start; both offers are on then, and the repurchase comes once the status loads
        server.setDown(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        app.run(1000);
        View sheet = VipPageTest.paySheet((FragmentActivity) app.top());
        sheet.findViewById(R.id.google_ll).performClick();
        sheet.findViewById(R.id.send_btn).performClick();
        app.run(1000);
        // The server is back before the next start, so the status can load during that run.
        server.setDown(false);
        AppRun next = new AppRun();
        next.launch();
        texts = AppRun.visibleTexts(next.run(5000));
        assertTrue(texts, texts.contains("\"Double coins\""));
    }
}
