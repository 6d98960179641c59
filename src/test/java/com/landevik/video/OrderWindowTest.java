/*
 * Checks the order-time window on the settings screen. An hour that is out of range is refused and
 * the dialog stays open. OK saves the window into the session, and the switch turns the window off
 * again. A host's call that arrives outside the window must then be reported as not shown. That
 * report is looked for in Flurry's logged events by chat id, so the last check waits for the
 * analytics event and not for a change of screen.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order-time window set in the settings is kept in the session and keeps calls out. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OrderWindowTest {

    /** Why the app reported not showing the call, or null while it reported nothing. */
    private static String notShownBecause(String chatId) {
        // Scans every logged event and returns the reason of the first not-shown event whose chat
        // id matches; an event without ca_chatid never matches, because equals with null is false.
        for (Map.Entry<String, Map<String, String>> event : FlurryAgent.getLoggedEvents()) {
            if (event.getKey().equals("ca_recv_callmsg_noshow") && chatId.equals(event.getValue().get("ca_chatid"))) {
                return event.getValue().get("ca_k_reason");
            }
        }
        return null;
    }

    @Test
    public void aSavedWindowKeepsCallsOutWhileTheAppIsAway() throws Exception {
        AppRun app = MeTabTest.startOnMeTab();
        Activity settings = MeTabTest.open(app, R.id.setting);
        RadioButton toggle = settings.findViewById(R.id.time_switch);
        assertFalse(toggle.isChecked());

        toggle.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText startHour = dialog.findViewById(R.id.start_hour);
        // 25 is past 23, the last hour of a day.
        startHour.setText("25");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(string(R.string.meet_set_order_time_input_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(UserSession.isTimeDurationEnabled());

        // cancelled, the dialog opens again on the stored times, which OK saves; the switch then goes off
        dialog.findViewById(R.id.btn_cancel).performClick();
        toggle.performClick();
        // OK saves whatever the reopened dialog holds, so the window is enabled without typing
        // anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(UserSession.isTimeDurationEnabled());
        // Tapping the checked switch turns the window off at once, with no dialog.
        toggle.performClick();
        assertFalse(UserSession.isTimeDurationEnabled());
        // A fourth tap opens the dialog again for the window that is set below.
        toggle.performClick();
        dialog = ShadowDialog.getLatestDialog();
        startHour = dialog.findViewById(R.id.start_hour);

        // a window starting two hours from now
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The modulo wraps past midnight: at hour 22 the window is 0 to 1, and at hour 23 it is 1
        // to 2.
        int start = (hour + 2) % 24;
        int end = (hour + 3) % 24;
        startHour.setText(String.valueOf(start));
        ((EditText) dialog.findViewById(R.id.end_hour)).setText(String.valueOf(end));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(toggle.isChecked());
        assertEquals(String.format("%02d : 00 - %02d : 00", start, end),
                ((TextView) settings.findViewById(R.id.time_duration)).getText().toString());
        assertTrue(UserSession.isTimeDurationEnabled());
        assertEquals(start, UserSession.getOrderStartHour());
        assertEquals(end, UserSession.getOrderEndHour());
        // The window starts two hours ahead and lasts one hour, so the current hour can never fall
        // inside it, whatever the time of day.
        assertFalse(UserSession.isInOrderWindow());

        // the user leaves the app; a host's call comes in outside the window
        app.home();
        String chatId = AppRun.host("host/call", "hostId", "20000001", "userId", UserSession.getUserId())
                .replaceAll(".*\"chatId\":\"(\\d+)\".*", "$1");
        // The result of runUntil is asserted, so the test fails if the event never arrives within
        // the wait.
        assertTrue(app.runUntil(() -> notShownBecause(chatId) != null));
        assertEquals("ca_quiettime", notShownBecause(chatId));
        // The settings screen is still on top, which shows that no call page came up.
        assertSame(settings, app.top());
    }
}
