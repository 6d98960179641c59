/*
 * Gives host 20000001 a rose from a second member, switches the default language to Arabic and
 * then launches. The host's profile is opened from the hosts grid and checked field by field.
 * These include name, age, country, Arabic description, gift count, price, the two-item banner and
 * the width of its dot indicator. Two taps on like add one like. The rank opens a ranking worth 20
 * points, from the rose plus the like. The chat button greets first and opens the conversation
 * second, and the call button calls the host. A second host without an Arabic description falls
 * back to English.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landevik.video.im.ConversationCharmingActivity;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.baby.BabyListFragment;
import com.landevik.video.ui.rank.RankActivity;
import com.video.charming.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A host's profile, opened from the hosts grid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostProfileTest {
    /**
     * The default locale is JVM-wide, so it is captured when the test instance is created and
     * restored after each test to keep the Arabic setting from leaking into other tests.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLanguage() {
        Locale.setDefault(device);
    }

    private static JsonObject result(String answer) {
        // Server answers are JSON with their payload under "result"; this returns that object.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result");
    }

    /** Another member of the service buys coins (the pay page completes the order) and sends the host a gift. */
    static void giftFromAnotherMember(String giftCode, String hostId) throws Exception {
        // A different device id yields a second account whose authKey signs its own requests. Its
        // coins must be credited through the pay-page completion before the gift is sent.
        String member = result(AppRun.host("user/current", "aid", "another-device")).get("authKey").getAsString();
        String order = result(AppRun.asUser(member, "pay/coda", "productId", "coin_600")).get("merTransNo").getAsString();
        AppRun.host("pay/page/complete", "orderId", order);
        AppRun.asUser(member, "gift/send", "code", giftCode, "toUserId", hostId);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the named host's profile from the hosts grid. */
    private static Activity profile(AppRun app, MainCharmingActivity main, String name) throws Exception {
        // Relies on the card helper scrolling the grid; if the host is not in the grid it returns
        // null and the click throws.
        RecyclerView grid = AppRun.fragment(main, BabyListFragment.class).requireView().findViewById(R.id.baby_recycler_view);
        HostsTabTest.card(grid, app, name).performClick();
        Activity profile = app.run(2000);
        assertTrue(profile instanceof BabyInfoCharmingActivity);
        return profile;
    }

    @Test
    public void theProfileShowsMediaInfoRankGiftsAndPriceAndItsButtonsLikeOnceGreetChatAndCall() throws Exception {
        AppRun.pointAtServer();
        // The gift is sent before launch so that the profile's gift count and rank already include
        // it.
        giftFromAnotherMember("101", "20000001"); // a rose, 10 points
        // The locale is set before launch so that the profile picks the Arabic description.
        Locale.setDefault(new Locale("ar"));
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);

        Activity amira = profile(app, main, "Amira");
        assertEquals("Amira", text(amira, R.id.tv_title));
        assertEquals("23", text(amira, R.id.tv_age_and_location_info));
        assertEquals("EG", text(amira, R.id.tvLanguage));
        assertEquals("مرحبا", text(amira, R.id.tv_description));
        assertEquals("x 1", text(amira, R.id.gift_count));
        assertEquals("60", text(amira, R.id.tv_cost));
        // the banner: the intro video first, then the picture, with a dot each
        RecyclerView banner = amira.findViewById(R.id.banner_top);
        assertEquals(2, banner.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, banner.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_btn).getVisibility());
        // The indicator is expected to be two 11 dp dots plus 8 dp; at density 1 that is 2 × 11 +
        // 8 = 30 px, with 1 px allowed for rounding.
        float dot = 11 * amira.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(2 * dot + 8 * amira.getResources().getDisplayMetrics().density),
                amira.findViewById(R.id.indicator).getWidth(), 1);

        // like: counted once, reported once
        int likes = Integer.parseInt(text(amira, R.id.tvLikeCount));
        amira.findViewById(R.id.iv_zan).performClick();
        amira.findViewById(R.id.iv_zan).performClick();
        app.run(1000);
        assertEquals(String.valueOf(likes + 1), text(amira, R.id.tvLikeCount));
        // the rank (from the rose) opens the ranking, where the gift and the one like count
        assertEquals(String.format(amira.getString(R.string.baby_info_rank), 1), text(amira, R.id.tvStarNumber));
        amira.findViewById(R.id.tvStarNumber).performClick();
        Activity ranking = app.run(2000);
        assertTrue(ranking instanceof RankActivity);
        // 20 is the rose's 10 points plus 10 for the single like counted above.
        assertEquals("20", text(ranking, R.id.tv_hot_value_top_1));
        ranking.finish();
        app.run(500);

        // chat: the first tap greets, the next opens the conversation; then a video call
        amira.findViewById(R.id.text_chat).performClick();
        app.run(1000);
        // After the first tap greets, the button's label changes to the send-message title.
        assertEquals(amira.getString(R.string.charming_girl_detail_send_message_title), text(amira, R.id.tv_chat));
        amira.findViewById(R.id.text_chat).performClick();
        Activity chat = app.run(2000);
        assertTrue(chat instanceof ConversationCharmingActivity);
        assertEquals("Amira", text(chat, R.id.common_toolbar_title));
        chat.finish();
        app.run(500);
        amira.findViewById(R.id.video_chat).performClick();
        assertEquals(20000001L, HostsTabTest.callee(app.run(2000)));
        app.top().finish();
        amira.finish();
        app.run(1000);

        // Lina's introduction has no Arabic: the English one shows
        assertEquals("Let's have a video chat!", text(profile(app, main, "Lina"), R.id.tv_description));
    }
}
