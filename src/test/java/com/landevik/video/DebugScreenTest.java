/*
 * Opens the debug screen with two Play products on offer and checks its dialogs. The no-coin
 * dialog first verifies an owned, unfinished purchase with the server and credits its coins, then
 * leads to the wallet sheet and a Play payment. The double-coins dialog sells its product through
 * the same pay sheet, and the VIP dialog leads to sign-in. A last pass shows the wallet sheet
 * closing when a payment is left open as the user leaves the app; coin totals are read from the
 * server after each step.
 */
package com.landevik.video;

import static com.landevik.video.VipPageTest.paySheet;
import static com.landevik.video.VipPageTest.serverAssets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.TestCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.WalletDialog;
import com.video.charming.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The debug screen's buttons; its recharge dialog restores an unfinished Play purchase
 *  and leads to the wallet sheet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DebugScreenTest {

    /** Pays on the open pay sheet with Google Play; Play's flow ends with the given purchase. */
    static void payWithGoogle(AppRun app, FragmentActivity screen, String productId, String token)
            throws Exception {
        // The purchase is set before the clicks, since the flow that the send button starts ends
        // with it.
        BillingClient.setNextPurchase(new Purchase(
                "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}", "signature"));
        View sheet = paySheet(screen);
        sheet.findViewById(R.id.google_ll).performClick();
        sheet.findViewById(R.id.send_btn).performClick();
        // Three seconds let the purchase go to the server and back before the toast is checked.
        app.run(3000);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unlike AppRun.fragment, this looks only at top-level fragments; null means no wallet sheet
     * is attached.
     */
    private static WalletDialog walletSheet(FragmentActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WalletDialog) {
                return (WalletDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void buttonsOpenTheRechargeWalletRepurchaseAndVipDialogs() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // The product details are set before the debug screen opens; coin_double alone carries
        // price_amount_micros and a currency code, and the double-coins dialog later shows €8.98,
        // twice its 4,490,000 micros.
        BillingClient.setSkuDetails(Arrays.asList(
                new SkuDetails("{\"productId\":\"coin_600\",\"type\":\"inapp\",\"price\":\"€4.49\"}"),
                new SkuDetails("{\"productId\":\"coin_double\",\"type\":\"inapp\",\"price\":\"€4.49\","
                        + "\"price_amount_micros\":4490000,\"price_currency_code\":\"EUR\"}")));
        main.startActivity(new Intent(main, TestCharmingActivity.class));
        FragmentActivity debug = (FragmentActivity) app.run(1000);
        assertTrue(debug instanceof TestCharmingActivity);

        // An owned coin_1500 purchase that was never finished; opening the no-coin dialog is what
        // sends it to the server, and the 1650 coin total then reflects it.
        BillingClient.addOwnedPurchase(new Purchase(
                "{\"productId\":\"coin_1500\",\"purchaseToken\":\"debug-token-0\"}", "signature"), "inapp");
        debug.findViewById(R.id.btn_test_nocoin_dialog).performClick();
        app.run(2000);
        assertEquals("the dialog verifies the unfinished purchase", 1650, serverAssets().getCoin());
        String texts = AppRun.visibleTexts(debug);
        assertTrue(texts, texts.contains("[dialog: \"Recharge to keep talking\""));
        assertTrue(texts, texts.contains("\"600\" \"€4.49\" \"More\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_prodt).performClick();
        app.run(2000);
        WalletDialog wallet = walletSheet(debug);
        texts = AppRun.visibleTexts(debug);
        assertTrue(texts, texts.contains("[dialog: \"Wallet\""));
        // The wallet also lists 1500 at USD9.99, a product with no details set here, beside the
        // Play-priced 600-coin product.
        assertTrue(texts, texts.contains("\"600\" \"€4.49\" \"1500\" \"USD9.99\""));
        ((RecyclerView) wallet.getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        app.run(1000);
        payWithGoogle(app, debug, "coin_600", "debug-token-1");
        assertNull("the result reaches the opener and the sheet closes", walletSheet(debug));
        // 600 coins on top of the 1650 from the restored purchase make 2250.
        assertEquals(1650 + 600, serverAssets().getCoin());

        ViewGroup buttons = (ViewGroup) debug.findViewById(R.id.btn_test_called).getParent();
        // The double-coins button is reached as the last child of the group that holds
        // btn_test_called.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        app.run(2000);
        texts = AppRun.visibleTexts(debug);
        assertTrue(texts, texts.contains("[dialog: \"Double coins\" \"300 x2\" \"€4.49\" \"€8.98\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.pay).performClick();
        app.run(1000);
        payWithGoogle(app, debug, "coin_double", "debug-token-2");
        // coin_double adds 1200 coins, bringing the total to 3450.
        assertEquals(1650 + 600 + 1200, serverAssets().getCoin());

        debug.findViewById(R.id.btn_test_vip_dialog).performClick();
        assertTrue(AppRun.visibleTexts(debug).contains("[dialog: \"Subscribe to VIP?\" \"Subscribe\" ]"));
        // The VIP dialog shows at once, and the sign-in screen opens within the next second.
        assertTrue(app.run(1000) instanceof LoginCharmingActivity);

        // back from the two sign-in screens, a wallet purchase Play cancels after the user has
        // left the app still closes the sheet
        app.top().finish();
        app.run(500).finish();
        assertSame(debug, app.run(500));
        debug.findViewById(R.id.btn_test_nocoin_dialog).performClick();
        app.run(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_more_prodt).performClick();
        app.run(2000);
        ((RecyclerView) walletSheet(debug).getView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        app.run(1000);
        paySheet(debug).findViewById(R.id.google_ll).performClick();
        paySheet(debug).findViewById(R.id.send_btn).performClick();
        // No purchase is set before this send, unlike in payWithGoogle, and the user leaves with
        // home before the clock runs.
        app.home();
        app.run(1000);
        assertNull(walletSheet(debug));
    }
}
