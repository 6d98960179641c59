package com.landevik.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ReplacementServer;

import com.landevik.video.module.sayhi.SayHiUtils;
import com.landevik.video.network.ApiClient;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app the way Android does, for the start command and the job tests: the replacement
 * server on this machine with the app's settings pointed at it, then the manifest's launcher
 * activity, opening each screen the app starts while the clock runs. Classes that use it carry
 * {@code @LazyApplication(ON)}, so the settings are in place before the Application is created.
 */
public final class AppRun {
    private static ReplacementServer server;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    /** Starts the server once and points the app at it; call before the Application is touched.
     *  The device gets the Android id every real device has (Robolectric's has none). */
    public static ReplacementServer pointAtServer() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        ApiClient.baseUrl = server.baseUrl();
        RongIMClient.relayUrl = server.baseUrl();
        SayHiUtils.recListUrl = server.baseUrl() + "user/recList";
        return server;
    }

    /** Creates the Application, then the launcher activity the manifest names. The device plays
     *  any media it is given (Robolectric's MediaPlayer needs to be told each source's length). */
    public Activity launch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the clock run for the given time, giving the server time to answer, and opens each
     *  activity the app starts; returns the screen on top. */
    public Activity run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An implicit intent opens the app's activity whose manifest filter answers it.
                ResolveInfo inApp = next.getComponent() == null ? app.getPackageManager().resolveActivity(next, 0) : null;
                if (inApp != null) {
                    next.setClassName(inApp.activityInfo.packageName, inApp.activityInfo.name);
                }
                if (next.getComponent() != null) {
                    open(next);
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // an outside screen (a sign-in): it returns at once; the stand-in decides how
                    // (a permission request is answered by allowAskedPermissions)
                    shadowOf(top()).receiveResult(next, Activity.RESULT_OK, new Intent());
                }
            }
            boolean closed = false;
            for (ActivityController<? extends Activity> screen : screens) {
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                    closed = true;
                }
            }
            // The screen underneath comes back to the front, as on Android.
            for (int i = screens.size() - 1; closed && i >= 0; i--) {
                if (!screens.get(i).get().isFinishing()) {
                    screens.get(i).pause().resume();
                    break;
                }
            }
            allowAskedPermissions();
        }
        return top();
    }

    /** The user presses Home: every open screen is paused and stopped, the app is in the background. */
    public void home() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isFinishing()) {
                screen.pause().stop();
            }
        }
    }

    /** The user allows what the screen on top asks for. */
    private void allowAskedPermissions() {
        Activity top = top();
        ShadowActivity.PermissionsRequest asked = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (asked == null || asked == answered) {
            return;
        }
        answered = asked;
        shadowOf(top.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** Acts as a host on the server ("the other side"): posts the form fields given as pairs. */
    public static String host(String path, String... fields) throws IOException {
        return asUser(null, path, fields);
    }

    /** Acts as a signed-in user elsewhere (a web page, another device): posts with its session key. */
    public static String asUser(String authKey, String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        if (authKey != null) {
            http.setRequestProperty("authKey", authKey);
        }
        http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the clock until the condition holds, for at most ten seconds of real time (the IM
     *  stand-in polls its relay about once a real second). */
    public boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(90);
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** The newest screen that is still open. */
    public Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isFinishing()) {
                return screens.get(i).get();
            }
        }
        return null;
    }

    /** The texts a person sees: the screen's shown text views, the dialog on top and the last toast. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append(" [dialog:");
            collect(dialog.getWindow().getDecorView(), out);
            out.append(" ]");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append(" [toast: ").append(toast).append(']');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
