/*
 * Follows a profile's video-chat button into the coin-not-enough dialog and then on to the
 * new-user offer, with the price of the coin_new SKU set by the test. After the offer is closed,
 * its countdown tag must float over the next profile, and the countdown threads of screens no
 * longer shown must stop. Tapping the tag through to a Google payment must then credit coins on
 * the server and remove the tag. Tags are found among Robolectric's window manager views. Threads
 * are found by name and counted against how many were running before the test.
 */
package com.landevik.video;

import static com.landevik.video.VipPageTest.serverAssets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.landevik.video.ui.MainCharmingActivity;
import com.video.charming.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After a coin-not-enough close the payment gate offers the new-user benefit, whose
 *  floating countdown tag then sits over the main screen until the offer is bought. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PaymentOffersTest {

    /** The newest tag window shown (Robolectric's windows are one list for every screen). */
    private static View floatTag(Activity screen) {
        View tag = null;
        // Keeps the last view that has a timer and is still attached, so a detached older tag is
        // skipped and the newest one wins; returns null when there is none.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (view.findViewById(R.id.timer) != null && view.getParent() != null) {
                tag = view;
            }
        }
        return tag;
    }

    private static long countdownThreads() {
        // Counts live threads by name; the count taken at the start keeps threads left by earlier
        // tests out of the check.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CountdownSubThread")).count();
    }

    @Test
    public void theGateOffersTheNewUserBenefitAndItsTagLeadsToBuyingIt() throws Exception {
        long threadsBefore = countdownThreads();
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        // The SKU is set before the main screen settles, so the €0.89 price that the offer shows
        // below comes from it.
        BillingClient.setSkuDetails(Collections.singletonList(new SkuDetails(
                "{\"productId\":\"coin_new\",\"type\":\"inapp\",\"price\":\"€0.89\"}")));
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // The dialog that opens on the main screen is dismissed; no tag may show yet.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(floatTag(main));
        ((RecyclerView) main.findViewById(R.id.baby_recycler_view)).getChildAt(1).performClick();
        Activity profile = app.run(3000);
        profile.findViewById(R.id.video_chat).performClick();
        Activity call = app.run(3000);
        String texts = AppRun.visibleTexts(call);
        // The dialog's rate and its two packages must appear in this exact order and wording.
        assertTrue(texts, texts.contains("[dialog: \"Not enough coins\" \"60\" \"coins/min\" \"600\" \"USD4.99\" \"1500\" \"USD9.99\" \"16%OFF\""));

        ShadowDialog.getLatestDialog().findViewById(R.id.close_icon).performClick();
        app.run(1000);
        texts = AppRun.visibleTexts(call);
        // A countdown reading 01 : 59 shows that the offer has only just started.
        assertTrue(texts, texts.contains("\"New user offer\" \"80%\" \"01\" \":\" \"59\""));
        assertTrue(texts, texts.contains("\"300\" \"300 free\" \"€0.89\""));
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.close).performClick();
        // Closing the offer finishes the call page and brings the profile back.
        assertTrue("the call page closes", app.run(2000) == profile);
        profile.finish();
        app.run(500);
        ((RecyclerView) main.findViewById(R.id.baby_recycler_view)).getChildAt(2).performClick();
        profile = app.run(3000);
        View tag = floatTag(profile);
        assertNotNull("the offer's tag floats over the next profile", tag);
        assertTrue(((TextView) tag.findViewById(R.id.timer)).getText().toString().startsWith("01:59:"));
        assertTrue("the countdowns no screen shows have ended their threads",
                app.runUntil(() -> countdownThreads() == threadsBefore + 1));

        tag.performClick();
        app.run(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        app.run(1000);
        DebugScreenTest.payWithGoogle(app, (FragmentActivity) profile, "coin_new", "new-token-1");
        // 600 coins is the offer's 300 plus its 300 free, as the offer showed them.
        assertEquals(600, serverAssets().getCoin());
        assertNull("the tag goes once the offer is bought", floatTag(profile));
    }
}
