/*
 * Sets up two invites for the device's user on the server before the app starts: one from a host
 * who hangs up at once, and one that is still ringing. After launch, only Amira's still-ringing
 * call may reach the ringing page, and the server must still list that call as ringing.
 */
package com.landevik.video;

import static com.landevik.video.IncomingCallTest.ringing;
import static com.landevik.video.OutgoingCallTest.newest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.user.UserApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Invites delivered while the app was closed ring only once chat/validate confirms them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OfflineInviteTest {

    @Test
    public void onlyTheCallStillRingingOnTheServerRingsWhenTheAppOpens() throws Exception {
        AppRun.pointAtServer();
        // the device's account, from an earlier run of the app
        RuntimeEnvironment.getApplication();
        String uid = ApiClient.createService(UserApi.class).fetchCurrentUser().execute().body().result.getUserId();
        // Lina calls and gives up, then Amira calls: both invites wait for the app
        AppRun.host("host/call", "hostId", "20000002", "userId", uid);
        // The hang-up names the chat id of Lina's newest call, as read back from the server.
        AppRun.host("host/hangup", "chatId", newest("20000002", "chatId"));
        AppRun.host("host/call", "hostId", "20000001", "userId", uid);

        AppRun app = new AppRun();
        app.launch();
        // the invites come with the IM's first poll; only the one the server confirms rings
        Activity page = ringing(app, null);
        // The shown name and country prove that the page belongs to Amira and not to the cancelled
        // call.
        assertTrue(AppRun.visibleTexts(page).contains("\"Amira\" \"EG\""));
        assertEquals("ringing", newest("20000001", "state"));
    }
}
