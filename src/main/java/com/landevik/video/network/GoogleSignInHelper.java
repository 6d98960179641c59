/*
 * Signs the user in with Google and returns the account id and id token through a callback. signIn
 * answers at once from a still-valid last signed-in account, or stores the callback and starts the
 * sign-in activity with request code 1000; the host activity must then pass its result to
 * handleActivityResult, which completes and clears the stored callback.
 */
package com.landevik.video.network;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.config.ThirdPartyLoginConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.video.charming.R;

public class GoogleSignInHelper {

    private static volatile GoogleSignInHelper INSTANCE;

    /**
     * The one waiting callback; a second signIn that launches the activity replaces it before the
     * first result arrives.
     */
    private GoogleSignInCallback callback;

    private GoogleSignInHelper() {
    }

    public static GoogleSignInHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (GoogleSignInHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GoogleSignInHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000, the code signIn uses, is handled. Results are ignored when no
        // callback is waiting, and the callback is cleared after delivery.
        if (requestCode == 1000) {
            if (callback != null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when sign-in failed; the catch turns it, or
                    // any other exception, into onError with its message.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        String userId = account.getId();
                        String idToken = account.getIdToken();
                        callback.onSuccess(userId, idToken);
                    } else {
                        callback.onError("GoogleSignInAccount is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
                callback = null;
            }
        }
    }

    public void signIn(Activity ctx, GoogleSignInCallback listener) {
        // Without a configured server client id no id token can be requested, so the listener gets
        // the localized login-failed text at once.
        if (TextUtils.isEmpty(ThirdPartyLoginConfig.get().gpServerClientId)) {
            listener.onError(MeetCharmingApp.getInstance().getString(R.string.login_failed_text));
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(MeetCharmingApp.getInstance());
        // A cached, unexpired account answers synchronously and leaves any stored callback
        // untouched.
        if (account != null && !account.isExpired()) {
            listener.onSuccess(account.getId(), account.getIdToken());
        } else {
            callback = listener;
            // The request asks for an id token for the configured server client id and for the
            // user's email.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(ThirdPartyLoginConfig.get().gpServerClientId)
                    .requestEmail()
                    .build();

            GoogleSignInClient signInClient = GoogleSignIn.getClient(ctx, signInOptions);

            Intent signInIntent = signInClient.getSignInIntent();

            ctx.startActivityForResult(signInIntent, 1000);
        }

    }

    public interface GoogleSignInCallback {
        void onSuccess(String userId, String token);

        void onError(String message);
    }
}
