/*
 * Starts the app process. The Application object is kept as a static context before onCreate runs,
 * so anything called from onCreate can already reach it. In every process, onCreate then
 * initialises ThreadUtils, the Fresco image pipeline and activity tracking. Only the main process
 * continues to analytics, the IM connection, the video chat listener, the float window and the
 * scheduled workers. For a user who is still signed in, the seduce loop and the cancel of an
 * unfinished call run last, after IM and the call listener are set up.
 */
package com.landevik.video;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.landevik.video.analytics.AppsFlyerHelper;
import com.landevik.video.analytics.DeviceIdProvider;
import com.landevik.video.im.CallMessageHandler;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.network.PeriodicManager;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.widget.FloatWindowManager;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.CanonInitializer;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.MeetUtil;
import com.landevik.video.utils.webcontext.ThreadUtils;

/**
 * The application. Its instance is the app context for the whole code base; it is set in
 * attachBaseContext, before any other class of the app can ask for it.
 */
public class MeetCharmingApp extends Application {

    /**
     * Set in attachBaseContext and again in onCreate; it is null only before attachBaseContext has
     * run.
     */
    private static MeetCharmingApp instance;

    public static MeetCharmingApp getInstance() {
        return instance;
    }

    /**
     * getContext, getAppContext and get all return the same instance under different names.
     */
    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context get() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ThreadUtils.init();
        // No native code: the image pipeline decodes and keeps its bytes in Java (needed where no
        // .so can be loaded).
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        // This is registered before the process check, so activities of every process are tracked.
        ActivityTracker.register(this);
        // Every other process stops here and gets none of the services below.
        if (!MeetUtil.INSTANCE.isMainProcess()) {
            return;
        }
        // Analytics first: it installs the provider every screen reports to, and fetches the
        // remote config.
        DeviceIdProvider.initAnalytics(this);
        AppsFlyerHelper.initAppsFlyer();
        CanonInitializer.initCanon(this);
        // Registers the message types and connects with the saved IM token.
        RongImHelper.initRongIm(this);
        CallMessageHandler.registerVideoChatListener();
        FloatWindowManager.Installer.install();
        CommonConfigUtil.enqueueAnchorGradeWork();
        PeriodicManager.getInstance().scheduleHeartWorker();
        // Logins start the seduce loop; a user still signed in gets it here.
        if (UserSession.isLoggedIn()) {
            SeduceManager.controller.start();
            // a call whose cancel did not reach the server last time is cancelled now
            CallMessageHandler.cancelUncanceledCall();
        }
    }
}
