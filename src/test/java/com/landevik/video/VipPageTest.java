/*
 * Reaches the VIP page two ways: a non-VIP's chat message opens it as a prompt, and the me tab's
 * row opens it directly. It checks the card texts, including Play's price replacing the server's
 * for the product Play reports. It also checks card selection and the retention dialog a non-VIP
 * sees on leaving. Buying through Google Play first fails with nothing queued, then succeeds with
 * vip_month and moves the server's expiry more than 29 days ahead. A second subscription is
 * refused and leaves the expiry unchanged. Reopened, the page shows the VIP date and back leaves
 * without a dialog.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.UserAssets;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.PayTypeDialog;
import com.video.charming.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the VIP page from the chat's prompt and the me tab, and a subscription bought on
 *  its pay sheet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VipPageTest {

    /** The user's coins and VIP expiry as the server keeps them, read with the app's session. */
    static UserAssets serverAssets() throws Exception {
        // Goes through the app's own ApiClient service, so the request carries the app's session;
        // on an unsuccessful response body() is null and this throws a NullPointerException.
        return ApiClient.createService(UserApi.class).fetchCoinBalance().execute().body().result;
    }

    /** The pay sheet open on the screen, or null. */
    static View paySheet(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Only a dialog that exists and is showing counts, so a dismissed sheet still attached
            // is skipped; if several match, the first in the manager's list wins.
            if (fragment instanceof PayTypeDialog && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Play offers the product at the given price; the me tab's row opens its page. */
    static Activity openFromMeTab(AppRun app, MainCharmingActivity main, int row, String productId, String type,
                                  String price) throws Exception {
        // Built by concatenation, so values go in unescaped and must not contain quotes. Example:
        // "vip_month", "subs", "€18.49" give
        // {"productId":"vip_month","type":"subs","price":"€18.49","price_currency_code":"EUR"};
        // the currency is always EUR.
        BillingClient.setSkuDetails(Collections.singletonList(new SkuDetails("{\"productId\":\"" + productId
                + "\",\"type\":\"" + type + "\",\"price\":\"" + price + "\",\"price_currency_code\":\"EUR\"}")));
        main.findViewById(R.id.llayout_tab_my).performClick();
        app.run(500);
        main.findViewById(row).performClick();
        Activity page = app.run(3000);
        assertTrue(page instanceof MEContainerCharmingActivity);
        return page;
    }

    /** Buys on the open page: the buy button, then Google Play and pay on the sheet. */
    private static void payWithGoogle(AppRun app, Activity page) throws InterruptedException {
        page.findViewById(R.id.send_btn_tv).performClick();
        app.run(1000);
        View sheet = paySheet((FragmentActivity) page);
        sheet.findViewById(R.id.google_ll).performClick();
        // Clicking the Google row must check its radio button, which ensures the payment goes
        // through Play and not the preselected channel.
        assertTrue(((CheckBox) sheet.findViewById(R.id.google_pay_radio_btn)).isChecked());
        sheet.findViewById(R.id.send_btn).performClick();
        app.run(3000);
    }

    @Test
    public void vipCardsBuyASubscriptionOnceThroughGooglePlay() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        ShadowDialog.getLatestDialog().dismiss();
        ((RecyclerView) main.findViewById(R.id.baby_recycler_view)).getChildAt(1).performClick();
        Activity profile = app.run(3000);
        profile.findViewById(R.id.text_chat).performClick();
        app.run(1000);
        profile.findViewById(R.id.text_chat).performClick();
        Activity chat = app.run(2000);
        ((EditText) chat.findViewById(R.id.conversation_edt)).setText("hello");
        chat.findViewById(R.id.conversation_send).performClick();
        // A short wait, because the prompt is expected to open straight after the send.
        Activity prompt = app.run(100);
        assertTrue("a non-VIP's message asks for VIP", prompt instanceof MEContainerCharmingActivity);
        // Takes the banner container's first child as its ViewPager; index 1 is the page the
        // chat's prompt starts on.
        ViewPager banner = (ViewPager) ((ViewGroup) prompt.findViewById(R.id.banner_vip)).getChildAt(0);
        assertEquals("the chat's prompt starts on the popularity page", 1, banner.getCurrentItem());
        prompt.findViewById(R.id.back_icon).performClick();
        // Leaving the prompt shows a dialog, and its OK returns to the chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(chat, app.run(1000));
        chat.finish();
        // The chat and the screen under it are finished so that the main screen is on top for the
        // me tab.
        app.top().finish();
        assertEquals(main, app.run(1000));

        Activity page = openFromMeTab(app, main, R.id.llayout_vip, "vip_month", "subs", "€18.49");
        String texts = AppRun.visibleTexts(page);
        // Only vip_month has Play details, so the 7-day card keeps the server's prices while the
        // 30-day card shows Play's €18.49.
        assertTrue(texts, texts.contains("\"VIP 7 days\" \"$6.99\" \"USD6.99\""));
        assertTrue("Play's price replaces the server's", texts.contains("\"VIP 30 days\" \"$19.99\" \"€18.49\""));
        assertTrue(texts.contains("\"Chat for free\""));

        page.findViewById(R.id.card_ll_3).performClick();
        // Selecting one card clears the other, so only the 3rd card is selected here.
        assertTrue(page.findViewById(R.id.card_ll_3).isSelected());
        assertFalse(page.findViewById(R.id.card_ll_2).isSelected());

        page.findViewById(R.id.back_icon).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue("a non-VIP user is asked to stay", exit.isShowing());
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(page.isFinishing());

        page.findViewById(R.id.card_ll_2).performClick();
        page.findViewById(R.id.send_btn_tv).performClick();
        app.run(1000);
        View sheet = paySheet((FragmentActivity) page);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.google_ll).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.paytm_ll).getVisibility());
        // The local channel starts checked, so Google must be picked explicitly below.
        assertTrue("the local channel is preselected", ((CheckBox) sheet.findViewById(R.id.paytm_radio_btn)).isChecked());
        assertEquals("€18.49", ((TextView) sheet.findViewById(R.id.tv_price)).getText().toString());
        sheet.findViewById(R.id.google_ll).performClick();
        sheet.findViewById(R.id.send_btn).performClick();
        app.run(3000);
        // This first attempt runs before any purchase is queued; it must fail and leave the
        // server's VIP time at 0.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverAssets().getVipTime());
        View trySheet = paySheet((FragmentActivity) page);
        assertEquals("the sheet offers the local channel again", View.VISIBLE,
                trySheet.findViewById(R.id.try_pay_layout).getVisibility());
        // Closing the retry sheet returns to the page, so the next buy opens a new sheet.
        trySheet.findViewById(R.id.try_close).performClick();
        app.run(500);

        BillingClient.setNextPurchase(new Purchase(
                "{\"productId\":\"vip_month\",\"purchaseToken\":\"vip-token-1\"}", "signature-1"));
        payWithGoogle(app, page);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        long expiry = serverAssets().getVipTime();
        // 29L keeps the product a long: 29 * 24 * 3600 * 1000 = 2,505,600,000, which is above
        // Integer.MAX_VALUE (2,147,483,647) and would overflow as an int.
        assertTrue(expiry > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        assertTrue("a paid subscription opens the login screen", app.top() instanceof LoginCharmingActivity);
        // The login screen opened after the purchase is finished to get back to the VIP page.
        app.top().finish();
        app.run(500);

        page.findViewById(R.id.card_ll_3).performClick();
        BillingClient.setNextPurchase(new Purchase(
                "{\"productId\":\"vip_year\",\"purchaseToken\":\"vip-token-2\"}", "signature-2"));
        payWithGoogle(app, page);
        // The unchanged expiry shows the server was not credited for the refused second
        // subscription.
        assertEquals("You already have a Google Play subscription", ShadowToast.getTextOfLatestToast());
        assertEquals(expiry, serverAssets().getVipTime());

        page.finish();
        app.run(500);
        page = openFromMeTab(app, main, R.id.llayout_vip, "vip_month", "subs", "€18.49");
        TextView tip = page.findViewById(R.id.top_tip);
        assertTrue(tip.isShown());
        // The expected text formats the expiry as yyyy.MM.dd in the test JVM's default time zone.
        assertEquals("VIP until " + new SimpleDateFormat("yyyy.MM.dd").format(new Date(expiry)), tip.getText().toString());
        page.findViewById(R.id.back_icon).performClick();
        assertTrue("a VIP leaves without the retention dialog", page.isFinishing());
    }
}
