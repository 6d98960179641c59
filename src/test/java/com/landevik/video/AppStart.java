/*
 * Starts the server, launches the app and runs the clock for twenty one-second steps, printing the
 * server URL, then each top screen it reaches with its visible texts, then the last screen's class
 * name.
 */
package com.landevik.video;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start (README, "Start": build.sh with -Dtest=AppStart; the test suite runs it too):
 * the replacement server, the app pointed at it, the Application and the launcher activity
 * created as Android creates them, the clock running; prints each screen it reaches with its
 * visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        System.out.println("server: " + AppRun.pointAtServer().baseUrl());
        AppRun app = new AppRun();
        Activity shown = app.launch();
        print(shown);
        for (int second = 0; second < 20; second++) {
            Activity top = app.run(1000);
            // A screen is printed only when the top changes, so staying on one screen prints it
            // once, and a null top keeps the last screen shown.
            if (top != shown && top != null) {
                shown = top;
                print(shown);
            }
        }
        System.out.println("last screen: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
    }

    private static void print(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName() + ":" + AppRun.visibleTexts(screen));
    }
}
