/*
 * Drives the app from launch to the nearby page of the hosts tab, and checks what the page's rows
 * show and do against the server the test points the app at. The nearby title is found in the
 * title strip by its text and clicked. The page's RecyclerView is then read by adapter position,
 * so the checks depend on the server returning the hosts in order of distance. Lina's call button
 * is tapped twice: the first tap is checked against the greeting strings and the second against
 * the callee. A tap on the row must then open her profile.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.my.NearbyFragment;
import com.video.charming.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The nearby list, the hosts tab's second page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NearbyListTest {

    /**
     * Returns the text of a TextView inside a row; a view under that id that is not a TextView
     * throws ClassCastException, and a row without that id throws NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theNearbyListShowsDistanceAgeAndStateGreetsThenCallsAndRowsOpenTheProfile() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        ViewGroup titles = main.findViewById(R.id.title_layout);
        for (int i = 0; i < titles.getChildCount(); i++) {
            View title = titles.getChildAt(i);
            // The titles are matched by text and not by position, so the test still finds the tab
            // if the tab order changes; contentEquals compares against the CharSequence without
            // converting it.
            if (title instanceof TextView && main.getString(R.string.nearby_fragment_title).contentEquals(((TextView) title).getText())) {
                title.performClick();
            }
        }
        app.run(2000);
        assertTrue(AppRun.fragment(main, NearbyFragment.class).isResumed());
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // positions 0 to 2 must all be on screen for the lookups below.
        RecyclerView list = AppRun.fragment(main, NearbyFragment.class).requireView().findViewById(R.id.mNearbyRecyclerView);
        // nearest first: Amira 120, Lina 340, Sofia 910 (offline)
        View amira = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Amira", text(amira, R.id.tv_name));
        assertEquals("23", text(amira, R.id.tv_age));
        assertEquals("1.2km", text(amira, R.id.distance));
        assertNotNull(amira.findViewById(R.id.iv_online_status).getBackground());
        View sofia = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Sofia", text(sofia, R.id.tv_name));
        assertEquals("9.1km", text(sofia, R.id.distance));
        // A missing background is how the offline state shows, where an online row has a drawable.
        assertNull(sofia.findViewById(R.id.iv_online_status).getBackground());

        // the first tap says hi, the next one calls
        View lina = list.findViewHolderForAdapterPosition(1).itemView;
        lina.findViewById(R.id.phone_btn).performClick();
        app.run(1000);
        String greeting = ShadowToast.getTextOfLatestToast();
        assertTrue(greeting, Arrays.asList(main.getResources().getStringArray(R.array.txt_hellos)).contains(greeting));
        // The view holder is looked up again by position, so the tap goes to whatever view now
        // binds row 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.phone_btn).performClick();
        // 20000002 is the host id behind row 1, Lina, as HostsTabTest.callee reads it from the
        // activity app.run returns.
        assertEquals(20000002L, HostsTabTest.callee(app.run(2000)));
        // Closing the call page brings the main screen back to the front, so the row tap below
        // reaches the list.
        app.top().finish();
        app.run(500);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity profile = app.run(2000);
        assertTrue(profile instanceof BabyInfoCharmingActivity);
        assertEquals("Lina", text(profile.getWindow().getDecorView(), R.id.tv_title));
    }
}
