/*
 * Opens the profile editor from the me tab and then the nickname screen. Pressing Done with a name
 * that is too short must leave both the screen and the server's copy unchanged. A valid name must
 * close the screen, reach the server and show both on the editor and on the main screen. The
 * server's profile is read back as raw JSON text and matched by substring.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.landevik.video.network.user.UserSession;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** A nickname of 3 to 17 characters is saved on the server on Done; a shorter one is refused. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NicknameEditTest {

    @Test
    public void aNameOfThreeToSeventeenCharactersIsSavedOnDone() throws Exception {
        AppRun app = MeTabTest.startOnMeTab();
        Activity main = app.top();
        String before = UserSession.getUser().getNickName();
        Activity edit = MeTabTest.open(app, R.id.user_name);
        Activity nickname = MeTabTest.open(app, R.id.nickname);
        EditText input = nickname.findViewById(R.id.input_user_name);
        // The input starts from the session's nickname, which the refusal below then checks the
        // server still holds.
        assertEquals(before, input.getText().toString());

        // Two characters is one under the three-character minimum.
        input.setText("Al");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.meet_edit_nick_name_error), ShadowToast.getTextOfLatestToast());
        // A refused name keeps the nickname screen in front.
        assertSame(nickname, app.run(1000));
        assertTrue(ProfileEditTest.serverProfile().contains("\"nickName\":\"" + before + "\""));

        // Eight characters including a space, which is inside the 3 to 17 range.
        input.setText("Mia Rose");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(app.runUntil(nickname::isFinishing));
        assertEquals(string(R.string.meet_change_nickname_suc_text), ShadowToast.getTextOfLatestToast());
        assertTrue(ProfileEditTest.serverProfile().contains("\"nickName\":\"Mia Rose\""));
        // Each screen further down is checked after the one above it closes, so the new name must
        // have been passed down the whole stack.
        assertSame(edit, app.run(300));
        assertEquals("Mia Rose", ((TextView) edit.findViewById(R.id.user_name)).getText().toString());
        edit.onBackPressed();
        assertSame(main, app.run(300));
        assertEquals("Mia Rose", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }
}
