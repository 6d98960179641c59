/*
 * Opens the FAQ page from the me tab and the privacy and terms pages from the About screen. For
 * each page it checks the title text, the address last loaded into the page's WebView, and that
 * the back button returns to the screen that opened it. It also checks the version line on the
 * About screen. All navigation goes through MeTabTest helpers on one AppRun.
 */
package com.landevik.video;

import static com.landevik.video.SplashFirstRunTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** FAQ from the me tab, About from the settings and its privacy and terms pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPagesTest {

    /** Opens the page behind the view; checks its title and the URL its WebView was given; closes it. */
    private static void assertPage(AppRun app, Activity from, int link, int title, String url) throws Exception {
        Activity page = MeTabTest.open(app, link);
        assertEquals(string(title), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The WebView has no id of its own here, so it is taken as the first child of the
        // container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.iv_back).performClick();
        // assertSame: back must return to the very screen that opened the page, not just any
        // activity of that type.
        assertSame(from, app.run(300));
    }

    @Test
    public void eachPageShowsItsTitleAndLoadsItsAddress() throws Exception {
        AppRun app = MeTabTest.startOnMeTab();
        Activity main = app.top();
        assertPage(app, main, R.id.faq, R.string.meet_my_cell_faq, "https://app.example/help/FAQ.html");

        // Settings is opened only as the way to About; its own contents are not checked.
        MeTabTest.open(app, R.id.setting);
        Activity about = MeTabTest.open(app, R.id.about);
        // The version line is the format string filled with 1.0.0, so the test build must carry
        // that version.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.meet_version_format, "1.0.0"),
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertPage(app, about, R.id.tv_policy, R.string.meet_privacy_policy, "https://app.example/legal/privacy-policy.html");
        assertPage(app, about, R.id.tv_terms_service, R.string.meet_terms_of_service, "https://app.example/legal/user-agreement.html");
    }
}
