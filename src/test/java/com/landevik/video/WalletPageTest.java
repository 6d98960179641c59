package com.landevik.video;

import static com.landevik.video.VipPageTest.paySheet;
import static com.landevik.video.VipPageTest.serverAssets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.landevik.video.ui.MainCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 2: the wallet page's coin packs, bought on the pay sheet only when Play's flow is paid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletPageTest {

    @Test
    public void walletBuysCoinsOnlyWhenPaid() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        assertEquals(0, serverAssets().getCoin());
        Activity page = VipPageTest.openFromMeTab(app, main, R.id.wallet, "coin_1500", "inapp", "€9.49");
        String texts = AppRun.visibleTexts(page);
        assertTrue(texts, texts.contains("\"600\" \"USD4.99\""));
        assertTrue(texts, texts.contains("\"1500\" \"€9.49\""));

        RecyclerView products = page.findViewById(R.id.rv_wallet_products);
        products.getChildAt(1).performClick();
        app.run(1000);
        View sheet = paySheet((FragmentActivity) page);
        sheet.findViewById(R.id.google_ll).performClick();
        sheet.findViewById(R.id.send_btn).performClick();
        app.run(3000);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverAssets().getCoin());
        assertEquals("the sheet closes on failure", null, paySheet((FragmentActivity) page));

        BillingClient.setNextPurchase(new Purchase(
                "{\"productId\":\"coin_1500\",\"purchaseToken\":\"coin-token-2\"}", "signature-2"));
        products.getChildAt(1).performClick();
        app.run(1000);
        sheet = paySheet((FragmentActivity) page);
        sheet.findViewById(R.id.google_ll).performClick();
        sheet.findViewById(R.id.send_btn).performClick();
        app.run(3000);
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
        assertEquals(1500 + 150, serverAssets().getCoin());
        assertEquals("1650", ((TextView) page.findViewById(R.id.tv_wallet_coin)).getText().toString());
    }
}
