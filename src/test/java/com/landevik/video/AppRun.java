/*
 * Drives the app under Robolectric as a device would. pointAtServer starts one shared
 * ReplacementServer and writes its URL into the app's static endpoint fields, and launch opens the
 * launcher activity. run then advances the main looper in 100 ms steps, turning each started
 * Intent into an opened screen, a granted permission request or an answered outside result. The
 * screens list and the stopped set together model the back stack, so each pause, stop, restart and
 * destroy happens once. The static helpers post to the server, pull a list down, find fragments
 * and gather the visible text that tests assert on.
 */
package com.landevik.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.ReplacementServer;

import com.landevik.video.module.sayhi.SayHiUtils;
import com.landevik.video.network.ApiClient;
import com.landevik.video.pay.PayChannelRegistry;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
    /**
     * Static, so every instance and the static helpers share it; asUser dereferences it, so
     * pointAtServer must have run first.
     */
    private static ReplacementServer server;
    /**
     * Every controller this run has opened, oldest first; finished screens are never removed, so
     * top and live skip entries whose activity is finishing.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** What an outside screen does with the request before it returns OK with the Intent given
     *  back; by default nothing, handing back an empty Intent. */
    public Function<Intent, Intent> outside = request -> new Intent();
    /**
     * The platform's permission-request action and names extra: run recognises a request by the
     * action, and allow reads the names and hands them back under the same key.
     */
    private static final String ASK_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String ASK_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /** Screens out of view: stopped under another one, or all of them after home(). */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Starts the server once and points the app at it; call before the Application is touched.
     *  The device gets the Android id every real device has (Robolectric's has none). */
    public static ReplacementServer pointAtServer() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The null check makes repeated calls reuse the running server instead of starting
        // another.
        if (server == null) {
            server = ReplacementServer.start(0);
        }
        // Each static URL field gets the server's base URL, two of them with a fixed path
        // appended; they must be set before any app code that reads them runs.
        ApiClient.baseUrl = server.baseUrl();
        RongIMClient.relayUrl = server.baseUrl();
        SayHiUtils.recListUrl = server.baseUrl() + "user/recList";
        PayChannelRegistry.resultUrl = server.baseUrl() + "pay/result";
        return server;
    }

    /** Creates the Application, then the launcher activity the manifest names. The device plays
     *  any media it is given (Robolectric's MediaPlayer needs to be told each source's length) and
     *  reports a video's first frame as it starts. */
    public Activity launch() {
        // Every source reports a 30,000 ms length with no preparation delay and a rendering-start
        // info event 1 ms into playback, so a video view gets its first-frame callback as soon as
        // it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(30_000, 0);
            media.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return media;
        });
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the screen over the one on top, which pauses and stops as on a device; a singleTask
     *  screen still open is brought to the front with the new intent instead. */
    private Activity open(Intent intent) {
        try {
            // Only explicit intents reach here; the component's class must be loadable in the
            // test, or its ClassNotFoundException is rethrown as an IllegalStateException below.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // below is taken before anything changes, so it is the screen that was on top when the
            // intent arrived; live finds the oldest unfinished instance of the same class.
            ActivityController<? extends Activity> below = screen(top());
            ActivityController<? extends Activity> screen = screen(live(type));
            // The manifest's launch mode is read only when an instance is already open; any other
            // mode stacks a new instance, even of the same class.
            if (screen != null && RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // covered becomes true if at least one screen above was still open; for example,
                // in a stack A (singleTask), B, C with B already finishing, C alone makes it true.
                boolean covered = false;
                for (ActivityController<? extends Activity> above : screens.subList(screens.indexOf(screen) + 1, screens.size())) {
                    covered |= !above.get().isFinishing();
                    above.get().finish();
                }
                screen.newIntent(intent);
                // A covered screen stays stopped here, and run resumes it later when it destroys
                // the finished screens above and finds this one on top; an uncovered but stopped
                // one, such as after home, restarts and resumes now.
                if (!covered && stopped.remove(screen)) {
                    screen.restart().resume();
                }
                return screen.get();
            }
            // A screen already stopped, as after home, is not paused a second time.
            if (below != null && !stopped.contains(below)) {
                below.pause();
            }
            // setup takes the new activity through create, start and resume to visible, between
            // the old top's pause and its stop, in the order a device uses.
            screen = Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            // add returns false when below was already stopped, so stop never runs twice on it.
            if (below != null && stopped.add(below)) {
                below.stop();
            }
            return screen.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen on top is made again with its saved state, as on a rotation; returns the new one. */
    public Activity recreate() {
        return screen(top()).recreate().get();
    }

    /** The user leaves the app (the home key): the screen on top pauses and stops. */
    public void home() {
        // Only the top screen changes state, because the screens below were stopped when they were
        // covered; stopped.add keeps a second home from stopping it again.
        ActivityController<? extends Activity> screen = screen(top());
        if (screen != null && stopped.add(screen)) {
            screen.pause().stop();
        }
    }

    /**
     * The first match in opening order wins, so with two open instances the older one is returned.
     */
    private Activity live(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().getClass() == type && !screen.get().isFinishing()) {
                return screen.get();
            }
        }
        return null;
    }

    /**
     * Matches by identity; returns null for a null activity or one this run did not open, which
     * callers treat as no screen.
     */
    private ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** Lets the clock run for the given time, giving the server time to answer, and opens each
     *  activity the app starts; returns the screen on top. */
    public Activity run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // One step per started 100 ms: run(1000) makes ten steps, and run(150) makes two,
        // advancing the clock 200 ms; the 10 ms of real sleep per step lets the server's replies
        // arrive before the looper runs.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric hands the started screens back newest first: they open in the order started
            List<Intent> started = new ArrayList<>();
            // The queue is drained completely on each step, so no started intent waits for the
            // next one.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                // An implicit intent opens the app's activity whose manifest filter answers it.
                ResolveInfo inApp = next.getComponent() == null ? app.getPackageManager().resolveActivity(next, 0) : null;
                // An implicit intent that resolves to another package keeps no component and falls
                // through to the outside branch.
                if (inApp != null && inApp.activityInfo.packageName.equals(app.getPackageName())) {
                    next.setClassName(inApp.activityInfo.packageName, inApp.activityInfo.name);
                }
                if (next.getComponent() != null) {
                    open(next);
                } else if (ASK_PERMISSIONS.equals(next.getAction())) {
                    allow(next);
                } else {
                    // an outside screen (a sign-in, the camera): it returns at once, as `outside` answers
                    shadowOf(top()).receiveResult(next, Activity.RESULT_OK, outside.apply(next));
                }
            }
            // Iterates over a copy; the isDestroyed check makes each finished controller pass
            // through here only once even though it stays in screens.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    // a finishing screen on view pauses, the one beneath comes back, then it goes
                    if (stopped.add(screen)) {
                        screen.pause();
                        // top already skips the finishing screen, so below is the newest open one;
                        // for a stack A, B with B finishing, A restarts and resumes before B
                        // stops.
                        ActivityController<? extends Activity> below = screen(top());
                        if (below != null && stopped.remove(below)) {
                            below.restart().resume();
                        }
                        screen.stop();
                    }
                    screen.destroy();
                }
            }
        }
        return top();
    }

    /** The system's permission dialog: the user allows what the screen on top asks for, and
     *  Android hands back the names and results. */
    private void allow(Intent request) {
        // Every requested name is granted to the Application before the result is delivered, so
        // permission checks made in the result callback pass.
        String[] asked = request.getStringArrayExtra(ASK_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The results array has one entry per name, all zero, which is
        // PackageManager.PERMISSION_GRANTED; two names give {0, 0}.
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(ASK_PERMISSIONS_NAMES, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
    }

    /** Acts as a host on the server ("the other side"): posts the form fields given as pairs. */
    public static String host(String path, String... fields) throws IOException {
        return asUser("", path, fields);
    }

    /** Posts the form fields to the server as the holder of the session key (none when empty). */
    public static String asUser(String authKey, String path, String... fields) throws IOException {
        // fields alternate name and value, and only values are URL-encoded, so ("a", "x y", "b",
        // "1") becomes a=x+y&b=1; an odd count throws ArrayIndexOutOfBoundsException on the
        // missing value.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // path is appended directly to the base URL with no slash added, the same way the URLs in
        // pointAtServer are built.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestProperty("authKey", authKey);
        // setDoOutput makes HttpURLConnection send a POST, and the body is written before the
        // response is read.
        http.setDoOutput(true);
        http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for an error status, so a rejected request reaches the
        // caller as that exception and not as a body.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the clock until the condition holds, for at most ten seconds of real time (the IM
     *  stand-in polls its relay about once a real second). */
    public boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one already true advances nothing; each
        // round is 90 ms of sleep plus run's 10 ms and advances one 100 ms step, so 100 rounds
        // give about ten seconds of clock as well.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(90);
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** The user pulls the list in the layout down from its top (a swipe-to-refresh). */
    public static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // The drag starts 10 px from the top at mid-width and moves in 40 px steps to 800 px,
        // twenty moves, with event times rising with y; the up event lands 900 ms after the down.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 800; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        // The spinner's view animation ends as the view is drawn, which Robolectric never does: its
        // end, which hands on the refresh, is given here.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(layout)).onAnimationEnd(null);
    }

    /** The fragment of the given type shown anywhere on the screen (tabs, pages), or null. */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        return find(screen.getSupportFragmentManager(), type);
    }

    /**
     * Depth first in getFragments order, testing each fragment before its children, so a match
     * nested in an earlier fragment wins over a later top-level one.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The newest screen that is still open. */
    public Activity top() {
        // Scans from the newest; returns null when nothing was opened or every screen is
        // finishing.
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
        // Each shown non-empty text is added as a space and the quoted text, then the dialog
        // between " [dialog:" and " ]", then " [toast: text]"; a screen showing Hi with a dialog
        // showing OK gives  "Hi" [dialog: "OK" ], and tests match these exact substrings.
        collect(activity.getWindow().getDecorView(), out);
        // getLatestDialog is the newest dialog of the whole run, not of this activity, so it is
        // included for whichever screen is passed in while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            out.append(" [dialog:");
            collect(dialog.getWindow().getDecorView(), out);
            out.append(" ]");
        }
        // The latest toast text is reported whenever one exists, with no check that it is still on
        // screen.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append(" [toast: ").append(toast).append(']');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are included;
        // hints are not, since only getText is read.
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
