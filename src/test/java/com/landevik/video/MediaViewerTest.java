/*
 * Checks the three media viewers reached from a host's profile and chat. On Amira's profile, the
 * banner's first tile opens the video player with her video url and the second opens the image
 * preview on her picture. A picture Amira then sends in chat opens the preview on that picture.
 * previewShows checks one preview and closes it. row and holds find list rows by a child id and by
 * visible text, and other tests share them.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.ReplacementServer;

import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.PlayCharmingActivity;
import com.landevik.video.ui.baby.BabyListFragment;
import com.landevik.video.ui.baby.ImagePreviewCharmingActivity;
import com.video.charming.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The image preview from a profile picture and a chat picture, the full-screen video from a video tile. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MediaViewerTest {

    /** The preview is open on the picture; its close button closes it. */
    private static void previewShows(AppRun app, String picture) throws InterruptedException {
        // The preview must be on top, hold exactly the one path it was given and show one page in
        // its pager; closing it must leave another activity on top.
        Activity preview = app.top();
        assertTrue(preview instanceof ImagePreviewCharmingActivity);
        assertEquals(Collections.singletonList(picture), preview.getIntent().getStringArrayListExtra("path"));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewPager)).getChildCount());
        preview.findViewById(R.id.close).performClick();
        app.run(500);
        assertFalse(app.top() instanceof ImagePreviewCharmingActivity);
    }

    /** The list's row that holds a view of the given id and the given text (any, if null), or null. */
    static View row(RecyclerView list, int id, String text) {
        // Only rows now laid out are searched, because getChildCount counts attached children; a
        // row off screen gives null, so callers wait for it with runUntil.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The text test runs only when text is not null, so holds never receives a null
            // string.
            if (row.findViewById(id) != null && (text == null || holds(row, text))) {
                return row;
            }
        }
        return null;
    }

    static boolean holds(View view, String text) {
        // Depth-first search: a TextView matches when its characters equal the string exactly, so
        // styled text matches by its content. Any ViewGroup passes the search on to each of its
        // children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check is part of the loop condition, so a plain View ends the loop before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void profileAndChatPicturesOpenThePreviewAndTheVideoTilePlaysFullScreen() throws Exception {
        ReplacementServer server = AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // The hosts grid is taken from the BabyListFragment inside main, and card then finds
        // Amira's card in it.
        RecyclerView grid = AppRun.fragment(main, BabyListFragment.class).requireView().findViewById(R.id.baby_recycler_view);
        HostsTabTest.card(grid, app, "Amira").performClick();
        Activity profile = app.run(2000);
        RecyclerView banner = profile.findViewById(R.id.banner_top);

        // the video tile plays Amira's introduction full screen
        banner.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_item).performClick();
        Activity play = app.run(1000);
        assertTrue(play instanceof PlayCharmingActivity);
        // The player must get the full url under the server's base and must not show its progress
        // bar.
        assertEquals(server.baseUrl() + "meet/video/amira.mp4", play.getIntent().getStringExtra("url"));
        assertEquals(View.GONE, play.findViewById(R.id.progressBar).getVisibility());
        play.findViewById(R.id.close).performClick();
        app.run(500);

        // the picture tile opens the preview
        banner.scrollToPosition(1);
        app.run(500);
        banner.findViewHolderForAdapterPosition(1).itemView.performClick();
        app.run(1000);
        previewShows(app, server.baseUrl() + "meet/avatar/amira.png");
        // The profile is finished directly, so the chat part starts from the main screen.
        profile.finish();
        app.run(500);

        // Amira sends a picture (Sofia's); in her conversation it opens the preview
        AppRun.host("host/message", "hostId", "20000001", "userId", UserSession.getUserId(),
                "image", server.baseUrl() + "meet/avatar/sofia.png");
        main.findViewById(R.id.llayout_tab_msg).performClick();
        app.run(500);
        RecyclerView conversations = main.findViewById(R.id.conversation_list_rc);
        // The message reaches the list some time later, so the test waits for Amira's row before
        // tapping it.
        assertTrue(app.runUntil(() -> row(conversations, R.id.chat_item_view, "Amira") != null));
        row(conversations, R.id.chat_item_view, "Amira").findViewById(R.id.chat_item_view).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);
        // With null as text, the first laid-out message row that has an image view is returned; it
        // must exist before its picture is tapped.
        View picture = row(chat.findViewById(R.id.rv_chat_list), R.id.chat_item_content_image, null);
        assertNotNull(picture);
        picture.findViewById(R.id.chat_item_content_image).performClick();
        app.run(1000);
        previewShows(app, server.baseUrl() + "meet/avatar/sofia.png");
    }
}
