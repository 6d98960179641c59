// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): keeps no signed-in
// account, and a sign-in ends as cancelled (ApiException 12501) unless a test's own call
// (setNextAccount) set the account the next sign-in returns. The result is read when the sign-in
// screen's activity result comes back (getSignedInAccountFromIntent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount nextAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the account (id and id token) the next sign-in returns; null for none. */
    public static synchronized void setNextAccount(String id, String idToken) {
        nextAccount = id == null ? null : new GoogleSignInAccount(id, idToken);
    }

    /**
     * Always null here, unlike Google Sign-In, which returns the account last signed in on the
     * device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return new Task<>(account, null);
    }
}
