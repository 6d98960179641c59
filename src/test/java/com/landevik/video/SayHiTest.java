/*
 * Launches a fresh app and finds the say-hi dialog fragment among the main screen's fragments. It
 * checks that the dialog lists the two recommended hosts and its button, then presses the button.
 * It then opens the message tab and checks that there are exactly two conversations, each
 * previewing one entry of the hellos array.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.module.sayhi.SayHiDialogFragment;
import com.video.charming.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The first launch's say-hi dialog greets each recommended host. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SayHiTest {

    @Test
    public void sayHiToAllGreetsEachRecommendedHost() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        FragmentActivity main = (FragmentActivity) app.run(5000);
        SayHiDialogFragment sayHi = null;
        // The loop keeps the last match; if none is found, sayHi stays null and the click below
        // throws a NullPointerException.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SayHiDialogFragment) {
                sayHi = (SayHiDialogFragment) fragment;
            }
        }
        String shown = AppRun.visibleTexts(main);
        assertTrue(shown, shown.contains("\"Amira\" \"Lina\" \"Say hi to all\""));
        sayHi.getDialog().findViewById(R.id.btn_wrapper).performClick();
        app.run(500);
        // After the click the fragment may still be in removal or already detached, and both
        // states pass.
        assertTrue(sayHi.isRemoving() || !sayHi.isAdded());

        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(1000);
        RecyclerView list = main.findViewById(R.id.conversation_list_rc);
        assertEquals(2, list.getChildCount());
        List<String> hellos = Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.txt_hellos));
        for (int i = 0; i < 2; i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.chat_item_content);
            // Only membership in the array is checked, not which entry each conversation shows.
            assertTrue(content.getText().toString(), hellos.contains(content.getText().toString()));
        }
    }
}
