/*
 * Sends message-arrived push broadcasts to the app, first while the app is in the foreground and
 * then after it goes home. Notifications are counted through Robolectric's notification manager
 * shadow. A push in the foreground must show nothing, and a push in the background must show one
 * notification. Sending that notification's content intent must clear it. A push whose extra holds
 * an ORDER domain message must show even in the foreground.
 */
package com.landevik.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push receiver keeps a push quiet while the app is in front and lets it
 *  show in the background; the push's landing screen clears it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    @Test
    public void aPushShowsOnlyInTheBackgroundAndItsLandingClearsIt() throws Exception {
        AppRun.pointAtServer();
        AppRun app = new AppRun();
        app.launch();
        app.run(5000);
        Application context = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // setPackage makes the broadcast explicit to the app; the message is a JSON string with
        // conversationType PUSH_SERVICE and an empty extra.
        Intent push = new Intent("io.rong.push.intent.MESSAGE_ARRIVED").setPackage(context.getPackageName())
                .putExtra("pushType", "RONG").putExtra("message", "{\"conversationType\":\"PUSH_SERVICE\",\"extra\":\"\"}");
        context.sendBroadcast(push);
        app.run(500);
        assertEquals("in the foreground the app keeps it quiet", 0, notifications.size());

        app.home();
        context.sendBroadcast(push);
        app.run(500);
        assertEquals(1, notifications.size());
        // Sends the notification's PendingIntent the way a tap would.
        notifications.getAllNotifications().get(0).contentIntent.send();
        app.run(1000);
        assertEquals("the landing screen cleared it", 0, notifications.size());

        // The order payload is nested twice: the message field holds a JSON string with domain
        // ORDER, and that whole object is then the string put into extra.
        String order = new JSONObject().put("message", new JSONObject().put("domain", "ORDER").toString()).toString();
        // new Intent(push) copies the earlier action, package and extras, and only message is
        // replaced.
        context.sendBroadcast(new Intent(push).putExtra("message", new JSONObject().put("conversationType", "PUSH_SERVICE").put("extra", order).toString()));
        app.run(500);
        assertEquals("an order message shows in the foreground too", 1, notifications.size());
    }
}
