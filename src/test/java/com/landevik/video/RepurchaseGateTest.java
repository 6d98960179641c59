package com.landevik.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Job 6, the gate's other branch: a user who has paid before and is out of coins is offered the
 *  old-user repurchase ("one free") after a coin-not-enough close, not the new-user benefit. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RepurchaseGateTest {

    @Test
    public void aPayerOutOfCoinsIsOfferedTheRepurchaseAfterTheCoinNotEnoughClose() throws Exception {
        AppRun.pointAtServer();
        AppRun first = new AppRun();
        first.launch();
        first.run(5000);
        // the guest bought 600 coins earlier and has spent them: the operator's records say so
        String userId = UserSession.getUserId();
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
        assertTrue(texts, texts.contains("[dialog: \"Not enough coins\""));

        ShadowDialog.getLatestDialog().findViewById(R.id.close_icon).performClick();
        app.run(1000);
        texts = AppRun.visibleTexts(app.top());
        assertTrue(texts, texts.contains("\"Double coins\""));
        assertFalse(texts, texts.contains("New user offer"));
    }
}
