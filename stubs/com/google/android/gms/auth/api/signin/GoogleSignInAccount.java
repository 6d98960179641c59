// Stand-in for Google Sign-In: a signed-in account, made only by GoogleSignIn.setNextAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /**
     * Always false here; the real account reports expiry from its stored expiration time.
     */
    public boolean isExpired() {
        return false;
    }
}
