/*
 * Launches the app and then starts two screens straight from the application context. The
 * background-start guide shows its permission description with the switch already on. It closes
 * itself within 5.5 s of being started. A test screen's button opens the subscribe-VIP dialog with
 * its title, and its OK button dismisses it.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.landevik.video.ui.SubVipDialog;
import com.landevik.video.ui.TestCharmingActivity;
import com.landevik.video.ui.permission.EnableBgStartGuideCharmingActivity;
import com.landevik.video.ui.permission.SwitchButton;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The background-start guide by its manifest entry, and the subscribe-VIP dialog where the code opens it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuideAndSubVipTest {

    @Test
    public void theGuideBlinksAndClosesItselfAndTheVipDialogConfirms() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        app.run(5000);
        Application context = RuntimeEnvironment.getApplication();

        // The application context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        context.startActivity(new Intent(context, EnableBgStartGuideCharmingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity guide = app.run(1500);
        assertTrue(guide instanceof EnableBgStartGuideCharmingActivity);
        assertEquals(string(R.string.fun_ad_scene_permission_guide_item_oppo),
                ((TextView) guide.findViewById(R.id.tv_pems_desc)).getText().toString());
        assertTrue(((SwitchButton) guide.findViewById(R.id.switch_button)).isChecked());
        // Counted from the start, 1.5 s plus 4 s is 5.5 s, just past the 5 s after which the guide
        // finishes itself.
        app.run(4000);
        assertTrue("closes itself after 5 s", guide.isFinishing());

        context.startActivity(new Intent(context, TestCharmingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The activity on top after half a second is the test screen, whose button is clicked
        // directly.
        app.run(500).findViewById(R.id.btn_test_vip_dialog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SubVipDialog);
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.meet_sub_vip_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // OK dismisses the dialog synchronously, so it is checked without running the app.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
