/*
 * Converts each Retrofit response body into the target type and on the way checks the common
 * response envelope. A kicked-out or expired session with a stored auth key opens the login
 * screen, shows a toast and logs out, and an envelope message passes its expireTime to
 * TimeLimitManager.
 */
package com.landevik.video.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.response.BaseResponse;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.google.gson.Gson;
import com.video.charming.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonResponseBodyConverter(Gson gson, Type type){
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so it is kept as a string and parsed twice, first as the
        // shared envelope and then as the requested type.
        String response = value.string();
        BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
        // Acts only when the stored auth key is not empty. The login screen opens from the top
        // activity when one exists, or from the application context otherwise.
        if ((baseResponse.isKickedOut() || baseResponse.isExpire()) && !TextUtils.isEmpty(UserSession.getAuthKey())) {
            Context context = ActivityTracker.getTopActivity();
            LoginCharmingActivity.launch(context != null ? context
                    : MeetCharmingApp.getInstance());
            // Toasts are shown from the main thread, while convert runs on whatever thread
            // Retrofit parses on.
            ThreadUtils.postMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MeetCharmingApp.getInstance(), R.string.login_need_re_login_text, Toast.LENGTH_SHORT).show();
                }
            });
            UserSession.logout();
        }
        if (baseResponse.message != null) {
            TimeLimitManager.getInstance().applyExpiry(baseResponse.message.expireTime);
        }

        // The full reply is still returned as the requested type after a logout, so the caller
        // also receives it.
        return gson.fromJson(response, type);
    }
}
