/*
 * Base activity that makes the status bar transparent in onCreate and offers toast helpers plus
 * static utilities for status bar icon colour and Retrofit calls. setTransparentStatusBar lets
 * content draw under the status bar on API 21 and above. setLightStatusBar toggles only the
 * light-status-bar bit and keeps the other visibility flags. enqueue unwraps a GenericResponse
 * into a SimpleCallback success or error.
 */
package com.landevik.video.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.ApiException;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.response.GenericResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {
    protected void showToast(String msg) {
        Toast.makeText(MeetCharmingApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(@StringRes int stringId) {
        showToast(getString(stringId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the window is ready; subclasses that call setContentView
        // after super.onCreate get the transparent bar already applied.
        setTransparentStatusBar(getWindow());
    }

    // 设置状态栏背景为透明
    public static void setTransparentStatusBar(Window window) {
        // Below API 21 the window is left unchanged, since setStatusBarColor does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent flag, which would otherwise draw the system scrim and make
            // setStatusBarColor have no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置stable flags
            window.getDecorView()
                  .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * drawDark true sets LIGHT_STATUS_BAR, which draws dark icons. Returns true on API 23+
     * whenever a decor view exists, even if nothing changed, and false below API 23.
     */
    public static boolean setLightStatusBar(Activity activity, boolean drawDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = activity.getWindow()
                                .getDecorView();
            if (null != view) {
                // Starts from the current flags so other bits survive; e.g. with LAYOUT_STABLE |
                // LAYOUT_FULLSCREEN from setTransparentStatusBar and drawDark true, only
                // LIGHT_STATUS_BAR is added and the layout bits stay.
                int vis = view.getSystemUiVisibility();
                if (drawDark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                // Skips the setter when the bit is already in the wanted state.
                if (view.getSystemUiVisibility() != vis) {
                    view.setSystemUiVisibility(vis);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A non-2xx status or a null body reports an IOException, and isSuccess false reports an
     * ApiException with the server code and message. onSuccess may receive a null result, and a
     * null callback drops the response. Nothing here ties the call to the activity's lifetime.
     */
    public static <T> void enqueue(Call<GenericResponse<T>> call, SimpleCallback<T> callback){
        call.enqueue(new Callback<GenericResponse<T>>() {
            @Override
            public void onResponse(Call<GenericResponse<T>> call,
                                   Response<GenericResponse<T>> response) {
                if (callback == null) return;
                if (!response.isSuccessful()) {
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                GenericResponse<T> resp = response.body();
                if (resp != null) {
                    // isSuccess is the application-level flag inside the body, separate from the
                    // HTTP status checked above.
                    if (resp.isSuccess()) {
                        callback.onSuccess(resp.result);
                    } else {
                        callback.onError(new ApiException(resp.getErrorCode(), resp.getErrorMessage()));
                    }
                } else {
                    callback.onError(new IOException("response body is null"));
                }
            }

            @Override
            public void onFailure(Call<GenericResponse<T>> call, Throwable t) {
                // Network errors and Retrofit conversion failures arrive here and are passed on as
                // the original Throwable.
                if (callback != null) callback.onError(t);
            }
        });
    }
}
