/*
 * Splash screen that scales up its background and routes the user after a 4-second countdown. If
 * UserSession.isShowGuide is false, it requests the current user from the server. On success it
 * stores the user, connects the IM client, resets and starts SeduceManager's controller, posts 3
 * to BusRegistry, marks the guide shown and opens the main screen; on any failure it opens login.
 * Otherwise it opens login or main depending on isLoggedIn, then finishes.
 */
package com.landevik.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashCharmingActivity extends BaseActivity {
    private SimpleDraweeView background;

    /**
     * 4000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish matters.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // This branch returns without finish(); the request callbacks finish the activity
            // instead.
            if (!UserSession.isShowGuide()) {
                requestLogin();
                return;
            }
            if (!UserSession.isLoggedIn()) {
                LoginCharmingActivity.launch(SplashCharmingActivity.this);
            }else{
                goToMain();
            }
            finish();
        }
    };

    private void initViews() {
        background = findViewById(R.id.sdv_bg);
        ImageView imvSlogan = findViewById(R.id.imv_slogan);
    }

    private void requestLogin() {
        ApiClient.createService(UserApi.class).fetchCurrentUser().enqueue(new Callback<GenericResponse<UserBean>>() {
            @Override
            public void onFailure(Call<GenericResponse<UserBean>> call, Throwable t) {
                // Login is launched with the app context before the isFinishing check, so it opens
                // even if the splash is already finishing.
                LoginCharmingActivity.launch(MeetCharmingApp.getContext());
                if (isFinishing()) {
                    return;
                }
                showToastRes(R.string.login_failed_text);
                finish();
            }

            @Override
            public void onResponse(Call<GenericResponse<UserBean>> call, Response<GenericResponse<UserBean>> response) {
                GenericResponse<UserBean> responseBody = response.body();
                // A null body, isSuccess false or a null result all count as failure, and so does
                // a non-2xx status, because body() is null then.
                if (responseBody != null && responseBody.isSuccess() && responseBody.result != null) {
                    UserBean user = responseBody.result;
                    UserSession.setUser(user);
                    RongImHelper.connect(user.getRongCloudTk());
                    SeduceManager.controller.reset();
                    SeduceManager.controller.start();
                    BusRegistry.post(3);
                    UserSession.markShowGuide();
                    // goToMain runs before the isFinishing check, so the main screen opens even if
                    // the splash is finishing by then.
                    goToMain();

                    if (isFinishing()) {
                        return;
                    }

                    showToastRes(R.string.login_suc_text);
                    finish();
                } else {
                    // Passes a bare Throwable to onFailure, so a server rejection takes the same
                    // login path as a network error.
                    onFailure(call, new Throwable());
                }
            }
        });
    }

    private void startScaleAnimation() {
        // Scales to 1.5 times over 3000 ms, finishing before the 4000 ms timer fires.
        background.animate().scaleX(1.5f).scaleY(1.5f).setDuration(3000).start();
    }

    private void goToMain() {
        startActivity(new Intent(this, MainCharmingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
        startScaleAnimation();
        countDownTimer.start();
        EventReportKt.trackShow("splash_p");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops onFinish from routing after the activity is destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        background.clearAnimation();
    }
}
