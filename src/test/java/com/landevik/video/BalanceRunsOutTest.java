/*
 * Connects a call with a small coin balance, runs the clock past the point where the recharge
 * dialog appears and then past the balance's end, and checks that the call screen finishes, the
 * recharge dialog shows on the next screen and the server records the call as ended.
 */
package com.landevik.video;

import static com.landevik.video.InCallTest.connected;
import static com.landevik.video.OutgoingCallTest.newest;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 5: the fee countdown of a short balance, the recharge dialog near its end, the recharge guide after. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BalanceRunsOutTest {

    @Test
    public void aRunningOutBalanceCountsDownOffersRechargeAndEndsTheCall() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        // two minutes' coins: the countdown shows at once, the recharge dialog at its last minute
        Activity call = connected(app, 130);
        View countdown = call.findViewById(R.id.tv_countdown);
        assertTrue(countdown.isShown());
        app.run(60000);
        String warned = AppRun.visibleTexts(call);
        assertTrue(warned, warned.contains("[dialog: \"Recharge to keep talking\""));
        ShadowDialog.getLatestDialog().dismiss();
        // 60 and then 61 seconds bring the call to 121 seconds after connecting, one past the two
        // minutes the coins pay for.
        app.run(61000);
        Activity top = app.run(1000);
        assertTrue(call.isFinishing());
        assertTrue(AppRun.visibleTexts(top).contains("[dialog: \"Recharge to keep talking\" \"Recharge\" \"Close\" ]"));
        // newest is polled on each round until it reports the state ended for host 20000001.
        assertTrue(app.runUntil(() -> "ended".equals(newest("20000001", "state"))));
    }
}
