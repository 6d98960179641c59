/*
 * Drives the app from launch to the wallet page and checks that the coin packs show their prices.
 * openFromMeTab is given coin_1500 at €9.49, and the 1500 pack must show that price while the 600
 * pack shows USD4.99. The test then buys the second pack through the pay sheet and checks both the
 * server balance and the balance on the page. It relies on helpers from VipPageTest and
 * DebugScreenTest and on AppRun's event loop.
 */
package com.landevik.video;

import static com.landevik.video.VipPageTest.serverAssets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.ui.MainCharmingActivity;
import com.video.charming.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 4 and 2: the wallet page's coin packs with Play's prices; a pack bought on the pay sheet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletPageTest {

    @Test
    public void walletShowsPlayPricesAndBuysCoins() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        MainCharmingActivity main = (MainCharmingActivity) app.run(5000);
        // The account starts with no coins, so the later balance is exactly what this purchase
        // adds.
        assertEquals(0, serverAssets().getCoin());
        Activity page = VipPageTest.openFromMeTab(app, main, R.id.wallet, "coin_1500", "inapp", "€9.49");
        String texts = AppRun.visibleTexts(page);
        assertTrue(texts, texts.contains("\"600\" \"USD4.99\""));
        assertTrue(texts, texts.contains("\"1500\" \"€9.49\""));

        ((RecyclerView) page.findViewById(R.id.rv_wallet_products)).getChildAt(1).performClick();
        app.run(1000);
        DebugScreenTest.payWithGoogle(app, (FragmentActivity) page, "coin_1500", "coin-token-1");
        // The pack's 1500 coins plus 150 more make 1650, and that same figure must then appear in
        // the page's balance view.
        assertEquals(1500 + 150, serverAssets().getCoin());
        assertEquals("1650", ((TextView) page.findViewById(R.id.tv_wallet_coin)).getText().toString());
    }
}
