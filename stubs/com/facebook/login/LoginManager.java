// Stand-in for Facebook Login (com.facebook.login): a login opens the login screen for a result;
// when that result comes back through the CallbackManager, the login ends as cancelled unless a
// test's own call (setNextAccount) set the account (user id and token) the next login returns.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private static AccessToken nextAccount;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account (user id and token) the next login returns; null for none. */
    public static synchronized void setNextAccount(String userId, String token) {
        nextAccount = userId == null ? null : new AccessToken(token, userId);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // resultCode and data are ignored and onError is never called here; Facebook Login builds
        // the outcome from the returned intent.
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            AccessToken account;
            synchronized (LoginManager.class) {
                account = nextAccount;
                nextAccount = null;
            }
            if (account == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(account));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN"), LOGIN_REQUEST_CODE);
    }
}
