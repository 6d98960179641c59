/*
 * Calls the server directly through the app's API services made by ApiClient, with the session
 * kept in UserSession. The tests pin down the error codes the app relies on: 1002 for a wrong
 * password, 7001 for a gift dearer than the balance, and 1001 for an unknown session. On 1001 the
 * key must also be cleared and the login screen opened. setUp lets the app's own start-up traffic
 * settle and then logs out, so every test begins without a session.
 */
package com.landevik.video.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.landevik.video.AppRun;
import com.landevik.video.network.api.BabyApi;
import com.landevik.video.network.api.GiftApi;
import com.landevik.video.network.response.BalanceInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.login.LoginCharmingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

/**
 * The server rules the jobs rest on, through the app's own client (ApiClient with its
 * interceptors and converters) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApiRulesTest {
    private UserApi api;

    @Before
    public void setUp() throws InterruptedException {
        AppRun.pointAtServer();
        // Touching the application starts the app, and its start-up calls are then given time to
        // finish.
        RuntimeEnvironment.getApplication();
        // the app's own start-up calls answer first, so none of them acts on this test's session
        Thread.sleep(1000);
        new AppRun().run(1000);
        // Logging out only after those calls keeps any session they stored from carrying into the
        // test.
        UserSession.logout();
        api = ApiClient.createService(UserApi.class);
    }

    /** Guest login for this device, stored as the app stores it. */
    private UserBean guestLogin() throws IOException {
        GenericResponse<UserBean> reply = api.fetchCurrentUser().execute().body();
        assertTrue(reply.isSuccess());
        // Storing the user is what lets the later calls in each test carry its auth key.
        UserSession.setUser(reply.result);
        return reply.result;
    }

    private long coins() throws IOException {
        return api.fetchCoinBalance().execute().body().result.getCoin();
    }

    @Test
    public void aGuestLoginGivesASessionTheNextCallIsKnownBy() throws IOException {
        UserBean guest = guestLogin();
        assertFalse(UserSession.getAuthKey().isEmpty());
        assertTrue(api.fetchCoinBalance().execute().body().isSuccess());
        assertEquals(guest.getUserId(), UserSession.getUserId());
    }

    @Test
    public void aWrongPasswordIsRefusedWith1002() throws IOException {
        UserBean guest = guestLogin();
        // Appending a digit makes the password wrong. The right password still works afterwards,
        // so one refusal does not block the account.
        assertEquals(1002, api.login(guest.getUserId(), guest.getPassword() + "0").execute().body().getErrorCode());
        assertTrue(api.login(guest.getUserId(), guest.getPassword()).execute().body().isSuccess());
    }

    @Test
    public void anUnknownSessionIsAnswered1001AndTheConverterLogsOut() throws IOException {
        UserBean stale = new UserBean();
        stale.userId = "1";
        // A key the server never issued, so the server has no session for it.
        stale.authKey = "a-session-the-server-never-issued";
        UserSession.setUser(stale);

        assertEquals(1001, api.fetchCoinBalance().execute().body().getErrorCode());
        // On 1001 the converter must both clear the key and start the login activity; both effects
        // are checked here.
        assertEquals("", UserSession.getAuthKey());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginCharmingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aGiftDearerThanTheBalanceIsRefusedWith7001() throws IOException {
        guestLogin();
        long coins = coins();
        // Finds the dearest gift, which must then cost more than the guest's coins.
        GiftListResponse.GiftItem dearest = null;
        for (GiftListResponse.GiftItem gift : ApiClient.createService(GiftApi.class).getGiftList().execute().body().gifts) {
            if (dearest == null || gift.price > dearest.price) dearest = gift;
        }
        assertTrue(dearest.price > coins);
        // Any host will do as recipient; the first one listed is used.
        String host = ApiClient.createService(BabyApi.class).getBabyList().execute().body().result.get(0).userId;

        // sendGift is reactive, and blockingFirst waits for its single reply.
        GenericResponse<BalanceInfo> reply = ApiClient.createService(GiftApi.class).sendGift(dearest.code, host, "VIDEO").blockingFirst();
        assertEquals(7001, reply.getErrorCode());
        // A refused gift must leave the balance unchanged.
        assertEquals(coins, coins());
    }
}
