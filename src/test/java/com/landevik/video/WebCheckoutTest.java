/*
 * Buys the 600-coin pack through the pay sheet's preselected local channel, which opens a web
 * checkout activity, then follows that checkout to its end. Each run sets the server's pay kind
 * before launching a fresh AppRun, and the kind decides which checkout activity opens and which
 * extra carries the order. The first test leaves one checkout unpaid and expects the sheet closed
 * and no coins. It then pays through another kind by completing the order on the server and
 * handing the result page's address to the WebView's client. The second test runs that paid path
 * for three kinds.
 */
package com.landevik.video;

import static com.landevik.video.VipPageTest.paySheet;
import static com.landevik.video.VipPageTest.serverAssets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.my.CPCharmingActivity;
import com.landevik.video.ui.my.DPCharmingActivity;
import com.video.charming.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** The configured local channel's web checkout, closed unpaid (Coda) and paid (Middle East). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebCheckoutTest {

    /** From the wallet page, the 600-coin pack on the sheet's preselected local channel. */
    private static Activity checkout(AppRun app, FragmentActivity wallet) throws InterruptedException {
        ((RecyclerView) wallet.findViewById(R.id.rv_wallet_products)).getChildAt(0).performClick();
        // Gives the pay sheet time to open before its channel is checked.
        app.run(1000);
        // The local channel must already be selected, so the click on send_btn goes to the web
        // checkout.
        assertTrue(((CheckBox) paySheet(wallet).findViewById(R.id.paytm_radio_btn)).isChecked());
        paySheet(wallet).findViewById(R.id.send_btn).performClick();
        // Returns whatever activity is on top after the wait; the callers check its type.
        return app.run(2000);
    }

    @Test
    public void anUnpaidCheckoutClosesTheSheetAPaidOneCreditsTheCoins() throws Exception {
        // With this kind the checkout is a CPCharmingActivity whose url extra points at the
        // server's pay page.
        AppRun.pointAtServer().setPayKind("PAY_CODA");
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        FragmentActivity wallet = (FragmentActivity) VipPageTest.openFromMeTab(app, main, R.id.wallet, "coin_600", "inapp", "€4.49");
        Activity coda = checkout(app, wallet);
        assertTrue(coda instanceof CPCharmingActivity);
        String page = coda.getIntent().getStringExtra("url");
        assertTrue(page, page.startsWith(AppRun.pointAtServer().baseUrl() + "pay/page?orderId="));
        // Leaving without paying must bring back the wallet, close the sheet and credit nothing.
        coda.onBackPressed();
        assertEquals(wallet, app.run(1000));
        assertNull("the pay-closed event closes the sheet", paySheet(wallet));
        assertEquals(0, serverAssets().getCoin());

        // With this kind the checkout is a DPCharmingActivity, which carries its order as
        // merTransNo instead of a url.
        AppRun.pointAtServer().setPayKind("PAY_MIDDLE_EAST");
        app = new AppRun();
        app.launch();
        main = (MainCharmingActivity) app.run(5000);
        wallet = (FragmentActivity) VipPageTest.openFromMeTab(app, main, R.id.wallet, "coin_600", "inapp", "€4.49");
        Activity middleEast = checkout(app, wallet);
        assertTrue(middleEast instanceof DPCharmingActivity);
        // the provider takes the payment on its page, which then sends the browser to the result page
        String paid = AppRun.host("pay/page/complete", "orderId", middleEast.getIntent().getStringExtra("merTransNo"));
        // The completion page names the result page in a url= attribute, and the pattern takes
        // everything up to the next double quote.
        Matcher next = Pattern.compile("url=([^\"]+)").matcher(paid);
        assertTrue(paid, next.find());
        WebView web = (WebView) ((ViewGroup) middleEast.findViewById(R.id.container)).getChildAt(0);
        // Handing that address to the WebView's client mimics the page navigating there; the
        // client must recognise it as the result page and finish the checkout.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1));
        assertEquals(wallet, app.run(2000));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        assertNull(paySheet(wallet));
        // Only the paid run credits the 600 coins; the unpaid run left the balance at 0.
        assertEquals(600, serverAssets().getCoin());
    }

    @Test
    public void eachWebChannelRecognisesItsResultPage() throws Exception {
        // Each of these kinds carries its order as tradeNo, and each must recognise its own result
        // page.
        for (String kind : new String[]{"PAY_CODA", "PAY_PAYSSION", "PAY_MYCARD"}) {
            AppRun.pointAtServer().setPayKind(kind);
            AppRun app = new AppRun();
            app.launch();
            MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
            FragmentActivity wallet = (FragmentActivity) VipPageTest.openFromMeTab(app, main, R.id.wallet, "coin_600", "inapp", "€4.49");
            Activity page = checkout(app, wallet);
            String paid = AppRun.host("pay/page/complete", "orderId", page.getIntent().getStringExtra("tradeNo"));
            Matcher next = Pattern.compile("url=([^\"]+)").matcher(paid);
            assertTrue(paid, next.find());
            WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
            // Clearing old toasts first stops a success toast from an earlier kind from passing
            // this one.
            ShadowToast.reset();
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1));
            app.run(3000);
            // The kind is the failure message, so a failure names the channel that missed its
            // result page.
            assertEquals(kind, "Payment successful", ShadowToast.getTextOfLatestToast());
            assertNull(kind, paySheet(wallet));
        }
    }
}
