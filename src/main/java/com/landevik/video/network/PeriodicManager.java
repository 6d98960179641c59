/*
 * Runs a periodic online heartbeat through WorkManager. scheduleHeartWorker enqueues a unique
 * periodic job named HeartWorker every 900,000 ms (15 minutes) when a network is connected, and
 * cancelHeartWorker cancels it by that name. Each job run starts a Timer that sends up to seven
 * heartbeats spaced 128,571 ms apart, together spanning just under the 15-minute period, and flags
 * the first beat of a new day using the stored exit time.
 */
package com.landevik.video.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.utils.DateUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;

public class PeriodicManager {
    private static volatile PeriodicManager instance;

    /**
     * Initializes WorkManager with a default configuration; any exception, such as the one
     * initialize throws when WorkManager is already set up, is ignored so getInstance still
     * returns.
     */
    private PeriodicManager() {
        try {
            androidx.work.WorkManager.initialize(MeetCharmingApp.getInstance(),
                    new androidx.work.Configuration.Builder().build());
        } catch (Exception e) {
        }
    }

    public static PeriodicManager getInstance() {
        if (instance == null) {
            synchronized (PeriodicManager.class) {
                if (instance == null) {
                    instance = new PeriodicManager();
                }
            }
        }
        return instance;
    }

    public void cancelHeartWorker() {
        try {
            androidx.work.WorkManager.getInstance(MeetCharmingApp.getInstance()).cancelUniqueWork("HeartWorker");
        } catch (Exception e) {
        }
    }

    public void scheduleHeartWorker() {
        try {
            androidx.work.Constraints.Builder constraintsBuilder = new androidx.work.Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            androidx.work.Constraints constraints = constraintsBuilder.build();
            // 900,000 ms is 15 minutes, the shortest period WorkManager allows for periodic work;
            // REPLACE cancels any queued HeartWorker job and enqueues this one.
            androidx.work.PeriodicWorkRequest.Builder requestBuilder = new androidx.work.PeriodicWorkRequest.Builder(HeartWorker.class, 900000L,
                    TimeUnit.MILLISECONDS);
            requestBuilder.setConstraints(constraints);
            androidx.work.PeriodicWorkRequest heartRequest = requestBuilder.build();
            androidx.work.WorkManager.getInstance(MeetCharmingApp.getInstance())
                    .enqueueUniquePeriodicWork("HeartWorker", ExistingPeriodicWorkPolicy.REPLACE, heartRequest);
        } catch (Exception e) {
        }
    }


    public static class HeartWorker extends Worker {

        /**
         * One timer per worker instance, created in the constructor, so each periodic run gets its
         * own timer thread.
         */
        private Timer timer;
        /**
         * Beats attempted by this worker; reaching 7 cancels the timer.
         */
        private int ticks = 0;


        public HeartWorker(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
            timer = new Timer();
        }

        /**
         * With the timer firing at 0, 128,571, 257,142 ms and so on, calls with ticks 0 to 6 send
         * beats up to 771,426 ms, and the call at 899,997 ms finds ticks at 7 and cancels.
         */
        private void sendHeartbeat() {
            // Every tick counts toward 7, also one that returns early because the auth key is
            // empty, so the timer is always cancelled.
            if (ticks >= 7) {
                if (timer != null) {
                    timer.cancel();
                }
                return;
            }

            // isNewDay is true when no exit time is stored (-1) or the stored time falls on a
            // different calendar day than now; the server gets this flag with the beat.
            long exitTime = UserSession.getExitTime();
            boolean isNewDay;
            if (exitTime != -1) {
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(exitTime);
                isNewDay = !DateUtils.isSameDay(today, Calendar.getInstance());
            } else {
                isNewDay = true;
            }

            if (TextUtils.isEmpty(UserSession.getAuthKey())) {
                ticks++;
                return;
            }

            ApiClient.createService(UserApi.class)
                    .sendHeart("online", isNewDay)
                    .enqueue(new Callback<GenericResponse>() {
                        @Override
                        public void onFailure(retrofit2.Call<GenericResponse> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(retrofit2.Call<GenericResponse> call, retrofit2.Response<GenericResponse> response) {
                            // Saving now as the exit time makes later beats on the same day send
                            // false; onResponse runs for any HTTP reply, not only successful ones.
                            if (isNewDay) {
                                UserSession.setExitTime(System.currentTimeMillis());
                            }
                        }
                    });

            // Counted as soon as the request is enqueued, without waiting for its reply.
            ticks++;
        }

        @Override
        public ListenableWorker.Result doWork() {
            try {
                // Scheduling starts with no delay. Beats then come from the timer thread after doWork()
                // has returned.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        sendHeartbeat();
                    }
                }, 0L, 128571L);
            } catch (Exception e) {
                // scheduleAtFixedRate throws if the timer was already cancelled or the task
                // already scheduled, and the run is then reported as failed.
                return ListenableWorker.Result.failure();
            }
            return ListenableWorker.Result.success();
        }
    }

}
