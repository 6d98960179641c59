/*
 * Fetches a VideoChatConfig from the user API, caches it as JSON in PrefStore under one key, and
 * reads that cache back synchronously. It also schedules a periodic WorkManager job that asks the
 * baby API for a quality flag and stores it as a boolean preference. fetchCommonConfig runs the
 * request on the IO scheduler and delivers on the main thread, caching only a non-null result
 * before it calls the optional callback. enqueueAnchorGradeWork first refreshes the config. It
 * then enqueues ReqAnchorGradeWork every six hours on a connected network, but only for users that
 * UserSession reports as baby users.
 */
package com.landevik.video.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.BabyApi;
import com.landevik.video.network.api.UserApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserSession;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CommonConfigUtil {

    private static final String KEY_COMMON_CONFIG = "key_common_config";

    /**
     * Returns null until a fetch has stored something, because an empty stored string skips
     * parsing. Otherwise it parses the cached JSON, so the result reflects the last successful
     * fetch and not the server's current state.
     */
    public static VideoChatConfig getCommonConfig() {
        String commonConfigJson =
                PrefStore.getStringPref(KEY_COMMON_CONFIG, "");
        if (!TextUtils.isEmpty(commonConfigJson)) {
            return JsonUtils.fromJson(commonConfigJson, VideoChatConfig.class);
        }

        return null;
    }

    public static void fetchCommonConfig(SimpleCallback<VideoChatConfig> simpleCallback) {
        ApiClient.createService(UserApi.class).getCommonConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<VideoChatConfig>>() {
                    @Override
                    public void onNext(GenericResponse<VideoChatConfig> videoChatConfigGenericResponse) {
                        // A null result still reaches the callback but is not cached, so the
                        // previously stored config survives a response that carries no result.
                        VideoChatConfig commonConfig = videoChatConfigGenericResponse.result;
                        if (commonConfig != null) {
                            saveCommonConfig(commonConfig);
                        }
                        if (simpleCallback != null) {
                            simpleCallback.onSuccess(commonConfig);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are logged and forwarded, and the cache is left as it was.
                        LogUtils.e("CommonConfigUtil", e.getMessage());
                        if (simpleCallback != null) {
                            simpleCallback.onError(e);
                        }
                    }
                });
    }

    public static void saveCommonConfig(VideoChatConfig commonConfig) {
        String commonConfigJson = JsonUtils.toJson(commonConfig);
        PrefStore.putStringPref(KEY_COMMON_CONFIG, commonConfigJson);
    }

    /**
     * With a null callback, the only lasting effect is an updated cache when the request succeeds.
     */
    public static void refreshCommonConfig() {
        fetchCommonConfig(null);
    }

    public static void enqueueAnchorGradeWork() {
        refreshCommonConfig();
        // 判断是否是主播
        if (UserSession.isBabyUser()) {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(ReqAnchorGradeWork.class, 6L, TimeUnit.HOURS)
                    .addTag("ca_rq_isfine")
                    .setConstraints(constraints)
                    .build();
            // WorkManager.getInstance throws when WorkManager has not been initialized. In that
            // case it is initialized here with a default Configuration, so the enqueue below has
            // an instance.
            try {
                WorkManager.getInstance(MeetCharmingApp.getAppContext());
            } catch (Exception e) {
                e.printStackTrace();
                WorkManager.initialize(MeetCharmingApp.getAppContext(), new Configuration.Builder().build());
            }
            // REPLACE cancels any work already queued under this unique name before adding the new
            // request, so repeated calls leave a single periodic job.
            WorkManager.getInstance(MeetCharmingApp.getAppContext()).enqueueUniquePeriodicWork("ca_rq_isfine", ExistingPeriodicWorkPolicy.REPLACE, request);
        }
    }

    /**
     * Bridges the Rx request into the ListenableFuture that WorkManager expects, through
     * CallbackToFutureAdapter. The future completes only when one of the observer callbacks sets
     * the completer.
     */
    public static class ReqAnchorGradeWork extends ListenableWorker {


        public ReqAnchorGradeWork(Context appContext, WorkerParameters params) {
            super(appContext, params);
        }

        @Override
        public ListenableFuture<Result> startWork() {
            return CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
                @Override
                public Object attachCompleter(final CallbackToFutureAdapter.Completer<Result> completer) {
                    SimpleObserver<GenericResponse<Boolean>> simpleObserver = new SimpleObserver<GenericResponse<Boolean>>() {
                        @Override
                        public void onNext(GenericResponse<Boolean> booleanGenericResponse) {
                            super.onNext(booleanGenericResponse);
                            Boolean isFine = booleanGenericResponse.result;
                            // A null result stores nothing, but the run still completes as
                            // success.
                            if (isFine != null) {
                                LogUtils.e("", "req anchoer grade fine:" + isFine);
                                PrefStore.putBooleanPref("k_isselft_fine", isFine.booleanValue());
                            }
                            completer.set(Result.success());

                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            // Any request error completes with retry, so WorkManager reruns this
                            // attempt with backoff instead of waiting for the next six-hour
                            // period.
                            completer.set(Result.retry());
                        }
                    };
                    ApiClient.createService(BabyApi.class).getQuality()
                            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(simpleObserver);
                    // The value returned from attachCompleter only labels the future for
                    // debugging. Completion comes solely from completer.set.
                    return simpleObserver;
                }
            });
        }
    }
}
