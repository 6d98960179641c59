/*
 * Opens feedback from the Me tab and sends it twice. The first address has no domain suffix: it
 * only raises the format-error toast, the text stays in the form, and the server's feedback list
 * stays empty. With a full address the send goes through. Both fields clear, the thanks toast
 * shows, and the server holds exactly one row of user id, email and content.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Feedback with a valid email reaches the server and clears the form; an invalid email is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FeedbackTest {

    @Test
    public void feedbackWithAValidEmailIsSentAndTheFormCleared() throws Exception {
        AppRun app = MeTabTest.startOnMeTab();
        Activity page = MeTabTest.open(app, R.id.feedback);
        EditText content = page.findViewById(R.id.input_content);
        EditText email = page.findViewById(R.id.input_email);

        content.setText("Calls drop after a minute");
        email.setText("mia@example");
        page.findViewById(R.id.send_btn).performClick();
        // The format check toasts at once, before any request, so the toast is read without
        // running the app.
        assertEquals(string(R.string.meet_email_format_error), ShadowToast.getTextOfLatestToast());
        app.run(1000);
        assertEquals("Calls drop after a minute", content.getText().toString());
        // Calling the feedback endpoint with no arguments reads back what the server stored; an
        // empty result means nothing was sent.
        assertTrue(AppRun.host("support/feedback").contains("\"result\":[]"));

        email.setText("mia@example.com");
        page.findViewById(R.id.send_btn).performClick();
        // The form clears only after the server has answered, so this waits for it instead of
        // asserting at once.
        assertTrue(app.runUntil(() -> content.getText().length() == 0));
        assertEquals("", email.getText().toString());
        assertEquals(string(R.string.meet_feed_back_fragment_show_text), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.host("support/feedback").contains(
                "[[\"" + UserSession.getUserId() + "\",\"mia@example.com\",\"Calls drop after a minute\"]]"));
    }
}
