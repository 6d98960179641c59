/*
 * Runs the login screen: a guest login, a login with user ID and password, and Facebook or Google
 * sign-in, each ending in one shared success path. Each route sends a request through ApiClient's
 * UserApi with Retrofit callbacks, wrapped in one lazily built loading dialog. On success,
 * onUserLoggedIn stores the user in UserSession, starts the follow-up services, opens
 * MainCharmingActivity and finishes this activity. Saved credentials live Base64-encoded under the
 * keys "ca_k_s_u_id" and "ca_k_s_u_p", which autoLogin and the ID dialog read and onUserLoggedIn
 * blanks. Facebook and Google results come back through onActivityResult, so the SDK hooks must be
 * set up before a sign-in starts.
 */
package com.landevik.video.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.ThirdPartyLoginConfig;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.GoogleSignInHelper;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseActivity;
import com.landevik.video.ui.MainCharmingActivity;
import com.landevik.video.ui.dialog.BindViewHolder;
import com.landevik.video.ui.dialog.BindingDialog;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.ClickUtils;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.video.charming.R;

import kotlin.text.Charsets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginCharmingActivity extends BaseActivity {
    /**
     * Delegates to the companion, which adds FLAG_ACTIVITY_NEW_TASK only when the caller is not an
     * Activity.
     */
    public static void launchFromActivity(Activity activity){
        companion.launchFromActivity(activity);
    }

    /**
     * Static entry point; a null context falls back to the application instance inside
     * Companion.launch.
     */
    public static void launch(Context ctx){
        companion.launch(ctx);
    }

    /**
     * Shared success path for every login route, reached only from callbacks that have checked
     * isSuccess() and a non-null result. Order matters: the session user is set before the IM
     * connect and the controller calls, and finish() comes last, so a back press cannot return to
     * the login screen after success.
     */
    private void onUserLoggedIn(UserBean user) {
        // user login success, clear the saved user id and password
        PrefStore.putStringPref("ca_k_s_u_id", "");
        PrefStore.putStringPref("ca_k_s_u_p", "");
        UserSession.setUser(user);
        // Uses the token carried on the returned user, so this works only once the server has sent
        // that field.
        RongImHelper.connect(user.getRongCloudTk());
        BusRegistry.post(3);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_suc_text), Toast.LENGTH_SHORT).show();
        SeduceManager.SeduceController controller = SeduceManager.controller;
        // onLoginSuccess is called before startAfterLogin; keep this order when changing the
        // controller.
        controller.onLoginSuccess();
        controller.startAfterLogin();
        startActivity(new Intent(this, MainCharmingActivity.class));
        finish();
    }

    /**
     * Resolves the string resource and forwards to the String overload, so callers can pass either
     * form.
     */
    private void showLoginError(final int messageRes) {
        showLoginError(getResources().getString(messageRes));
    }

    private void showLoginError(final String message) {
    }

    /**
     * Type tags shared by the login calls and trackLogin; the Facebook and Google tags also go to
     * the server as the platform argument of bindThirdParty.
     */
    private final String idTypeLogin = "ID";
    private final String guestTypeLogin = "GUEST";
    private final String googleTypeLogin = "GOOGLE";
    private final String facebookTypeLogin = "FB";
    /**
     * Sends the ID and password as given; the dialog has already trimmed them and rejected empty
     * values, but autoLogin passes decoded stored values unchanged.
     */
    private void loginWithUserId(final String id, final String password) {
        showLoading();
        ApiClient.createService(UserApi.class).login(id, password).enqueue(new retrofit2.Callback<GenericResponse<UserBean>>() {
            @Override
            public void onResponse(retrofit2.Call<GenericResponse<UserBean>> call, Response<GenericResponse<UserBean>> response) {
                hideLoading();
                // A null body, as Retrofit gives for a non-2xx status, falls through to the
                // generic failure branch below.
                GenericResponse<UserBean> userBeanGenericResponse = response.body();
                if (userBeanGenericResponse != null && userBeanGenericResponse.isSuccess() && userBeanGenericResponse.result != null) {
                    onUserLoggedIn(userBeanGenericResponse.result);
                    showLoginError("USER_SC");
                    trackLogin(idTypeLogin, userBeanGenericResponse.result.getUserId());
                } else if (userBeanGenericResponse != null && userBeanGenericResponse.isPassError()) {
                    Toast.makeText(LoginCharmingActivity.this, getResources().getString(R.string.login_pass_error_failed_text), Toast.LENGTH_SHORT).show();
                } else {
                    onFailure(call, new Throwable());
                }

            }

            @Override
            public void onFailure(retrofit2.Call<GenericResponse<UserBean>> call, Throwable t) {
                hideLoading();
                Toast.makeText(LoginCharmingActivity.this, getResources().getString(R.string.login_failed_text), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does not show the loading dialog itself: the Google path calls showLoading before sign-in,
     * while the Facebook path does not. hideLoading does nothing when the dialog is absent or
     * hidden, so both paths share this method.
     */
    private void loginWithThirdParty(final String platform, String id, String token) {
        ApiClient.createService(UserApi.class).bindThirdParty(platform, id, token).enqueue(new retrofit2.Callback<GenericResponse<UserBean>>() {
            @Override
            public void onResponse(retrofit2.Call<GenericResponse<UserBean>> call, Response<GenericResponse<UserBean>> response) {
                hideLoading();
                final GenericResponse<UserBean> userBeanResp = response.body();
                if (userBeanResp != null && userBeanResp.isSuccess() && userBeanResp.result != null) {
                    onUserLoggedIn(userBeanResp.result);
                    showLoginError(platform + "_SC");
                    // platform is "FB" or "GOOGLE" here, which trackLogin maps to its Facebook and
                    // Google labels.
                    trackLogin(platform, userBeanResp.result.getUserId());
                } else {
                    onFailure(call, new Exception("third loging response no success"));
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GenericResponse<UserBean>> call, Throwable t) {
                showLoginError(getResources().getString(R.string.login_failed_text));
                hideLoading();
            }
        });
    }

    /**
     * Maps a view id, autoboxed as an Integer key, to its looked-up View, so repeated
     * findViewCached calls skip findViewById.
     */
    private HashMap viewCache;

    /**
     * A null lookup is stored too, but the null check below treats it as a miss, so the next call
     * searches again.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View)viewCache.get(id);
        if (v == null) {
            v = findViewById(id);
            viewCache.put(id, v);
        }
        return v;
    }

    private BindingDialog loadingDialog;
    /**
     * The dialog is built once at 300 by 300 and reused. The isShowing check means repeated calls,
     * as from fast taps, never show it twice.
     */
    final protected void showLoading() {
        if (loadingDialog == null) {
            BindingDialog.Builder builder = new BindingDialog.Builder(this);
            builder.setLayoutRes(R.layout.meet_dialog_loading)
                    .setHeight(300)
                    .setWidth(300)
                    .setCancelOnTouchOutside(false);
            // build() may return null in principle, hence the null check below before show().
            loadingDialog = builder.build();
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Returns early while the activity is finishing and leaves the dialog alone. Otherwise it
     * dismisses only a dialog that exists and is showing.
     */
    private void hideLoading() {
        if (isFinishing()){
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Created only in setupFacebookLogin, so it stays null when no Facebook app id is configured;
     * onActivityResult checks for that.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Facebook gets the result first, then the base class, then the Google helper. Each
            // checks the request code, so every sign-in flow sees the same result.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInHelper.getInstance().handleActivityResult(requestCode,resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With nobody logged in there is no screen to go back to, so back exits the whole app
        // instead of popping this activity.
        if (!UserSession.isLoggedIn()){
            ActivityTracker.exitApp();
        }else {
            super.onBackPressed();
        }
    }

    private void setupFacebookLogin() {
        // The app id has to be set before sdkInitialize, and both before the CallbackManager is
        // created and the callback registered.
        FacebookSdk.setApplicationId(ThirdPartyLoginConfig.get().fbAppId);
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Passes the Facebook user id and access token to the server, which returns the
                // app's own user.
                loginWithThirdParty(facebookTypeLogin, loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                showLoginError(getResources().getString(R.string.login_failed_text));
            }

            @Override
            public void onError(FacebookException exception) {
                showLoginError(getResources().getString(R.string.login_failed_text));
            }
        });

        // The button with id match_button starts the Facebook flow; its result returns through
        // onActivityResult to callbackManager.
        Button loginBtn = (Button) findViewCached(R.id.match_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (ClickUtils.isFastClick()) return;
                showLoginError("fb");
                // Asks only for the public_profile read permission.
                LoginManager.getInstance().logInWithReadPermissions(LoginCharmingActivity.this, Arrays.asList("public_profile"));
            }
        });
    }

    private void setupUserIdLogin() {
        // A one-element array, so the anonymous listeners can flip it. It is created once per
        // setup, so every dialog opened from this button shares the same flag.
        final boolean[] pwdVisible = {false};


        Button btn = (Button) findViewCached(R.id.userid_login_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // isFastClick drops a second tap in quick succession, so one tap opens one dialog.
                if (ClickUtils.isFastClick()) return;
                showLoginError("us");
                BindingDialog.Builder builder
                        = new BindingDialog.Builder(LoginCharmingActivity.this);
                // Width is 80% of the screen, the background is dimmed to 0.6, and an outside
                // touch does not close the dialog; only the close icon or success does.
                builder.setLayoutRes(R.layout.meet_dialog_login)
                        .setWidthRatio(0.8f)
                        .setGravity(Gravity.CENTER)
                        .setDimAmount(0.6f)
                        .setCancelOnTouchOutside(false)
                        .setBindViewListener(new BindingDialog.BindViewListener() {
                            @Override
                            public void bindView(BindViewHolder bindViewHolder) {
                                EditText useridEdit = bindViewHolder.getView(R.id.input_user_id);
                                EditText passwordEdit = bindViewHolder.getView(R.id.input_password);
                                // Every new dialog starts with the password masked.
                                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                String idBase64 = PrefStore.getStringPref("ca_k_s_u_id", "");
                                String pwBase64 = PrefStore.getStringPref("ca_k_s_u_p", "");
                                // Prefills both fields when either key holds a value. The values
                                // are read as Base64 and decoded as UTF-8.
                                if (!TextUtils.isEmpty(idBase64) || !TextUtils.isEmpty(pwBase64)) {
                                    String id = new String(Base64.decode(idBase64, Base64.DEFAULT), Charsets.UTF_8);
                                    useridEdit.setText(id);
                                    String pw = new String(Base64.decode(pwBase64, Base64.DEFAULT), Charsets.UTF_8);
                                    passwordEdit.setText(pw);
                                }
                            }
                        })
                        .setIds(R.id.close_show_icon, R.id.close_icon, R.id.send_btn)
                        .setOnViewClickListener(new BindingDialog.OnViewClickListener() {
                            @Override
                            public void onViewClick(BindViewHolder viewHolder, View view, BindingDialog dialog) {
                                switch (view.getId()) {

                                    case R.id.close_icon:
                                        dialog.dismiss();
                                        break;

                                    case R.id.close_show_icon:
                                        // Each tap toggles the flag. true shows the open-eye icon
                                        // and plain text; false shows the closed icon and restores
                                        // the dots.
                                        pwdVisible[0] = !pwdVisible[0];
                                        int imageRes = pwdVisible[0]? R.drawable.meet_login_show_password_icon : R.drawable.meet_login_close_password_icon;
                                        viewHolder.setImageResource(R.id.close_show_icon, imageRes);
                                        EditText passwordEdit1 = viewHolder.getView(R.id.input_password);
                                        passwordEdit1.setTransformationMethod(pwdVisible[0]? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                                        break;

                                    // The dialog stays open while the request runs. On success
                                    // onUserLoggedIn finishes the activity, and on failure the
                                    // user can retry with the same input.
                                    case R.id.send_btn:
                                        EditText useridEdit = viewHolder.getView(R.id.input_user_id);
                                        EditText passwordEdit = viewHolder.getView(R.id.input_password);

                                        String userId = useridEdit.getText().toString().trim();
                                        String password = passwordEdit.getText().toString().trim();
                                        // Both fields are checked after trimming, so "  " counts
                                        // as empty and no request is sent.
                                        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                                            showLoginError(getResources().getString(R.string.meet_login_dialog_send_error_input));
                                            return;
                                        }
                                        loginWithUserId(userId, password);
                                        break;
                                }
                            }
                        });

                BindingDialog dialog = builder.build();
                dialog.show();
            }
        });
    }


    /**
     * If neither credential key holds a value, the server is asked for the current user, which
     * counts as a guest login. Otherwise the stored pair is decoded and sent through
     * loginWithUserId.
     */
    private void autoLogin() {
        String idBase64 = PrefStore.getStringPref("ca_k_s_u_id", "");
        String pwBase64 = PrefStore.getStringPref("ca_k_s_u_p", "");
        if (TextUtils.isEmpty(idBase64) && TextUtils.isEmpty(pwBase64)){
            showLoading();
            ApiClient.createService(UserApi.class).fetchCurrentUser().enqueue(new Callback<GenericResponse<UserBean>>() {
                @Override
                public void onResponse(Call<GenericResponse<UserBean>> call, Response<GenericResponse<UserBean>> response) {
                    final GenericResponse<UserBean> userBeanResp = response.body();
                    if (userBeanResp != null && userBeanResp.isSuccess() && userBeanResp.result != null) {
                        // Nothing hides the loading dialog here; onUserLoggedIn finishes the
                        // activity right after.
                        onUserLoggedIn(userBeanResp.result);
                        trackLogin(guestTypeLogin, userBeanResp.result.getUserId());
                    } else {
                        onFailure(call, new Throwable());
                    }
                }

                @Override
                public void onFailure(Call<GenericResponse<UserBean>> call, Throwable t) {
                    // The failure UI is posted to the main thread through ThreadUtils.postMain, so
                    // the toast and dismissal run there whichever thread calls this.
                    ThreadUtils.postMain(new Runnable() {
                        @Override
                        public final void run() {
                            hideLoading();
                            Toast.makeText(LoginCharmingActivity.this, getResources().getString(R.string.login_failed_text), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }else {
            // Either key being non-empty leads here. Both values are decoded as UTF-8, the same
            // way the ID dialog prefills its fields.
            String id = new String(Base64.decode(idBase64, Base64.DEFAULT), Charsets.UTF_8);
            String pw = new String(Base64.decode(pwBase64, Base64.DEFAULT), Charsets.UTF_8);
            loginWithUserId(id,pw);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewCached call, because the cache stores
        // whatever findViewById returns at that moment.
        setContentView(R.layout.activity_login);
        ((ImageView) findViewCached(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        // The close button shows only when a user is already logged in. For a logged-out user,
        // leaving is possible only through onBackPressed, which exits the app.
        if (!UserSession.isLoggedIn()){
            ImageView closeButton = (ImageView) findViewCached(R.id.close_btn);
            closeButton.setVisibility(View.GONE);
        }else {
            ImageView closeButton = (ImageView) findViewCached(R.id.close_btn);
            closeButton.setVisibility(View.VISIBLE);
        }

        // The button with id free_message starts the Google flow; it is shown or hidden further
        // down, depending on the configured server client id.
        Button googleButton = (Button) findViewCached(R.id.free_message);
        googleButton.setOnClickListener(new View.OnClickListener(){
            public final void onClick(View it) {
                if(ClickUtils.isFastClick()) return;
                showLoginError("gl");
                // Anything other than ConnectionResult.SUCCESS, for example a missing or outdated
                // Google Play services, stops the flow before the loading dialog is shown.
                if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LoginCharmingActivity.this) != ConnectionResult.SUCCESS){
                    showLoginError(R.string.meet_google_service_can_not_run);
                    return;
                }
                showLoading();
                GoogleSignInHelper.getInstance().signIn(LoginCharmingActivity.this, new GoogleSignInHelper.GoogleSignInCallback() {
                    @Override
                    public void onSuccess(String id, String token) {
                        // Unlike the Facebook path, the loading dialog is already showing here;
                        // loginWithThirdParty hides it when the request finishes.
                        loginWithThirdParty(googleTypeLogin, id, token);
                    }

                    @Override
                    public void onError(String msg) {
                        showLoginError(getResources().getString(R.string.login_failed_text));
                        // Google sign-in errors hide the dialog opened above, because no server
                        // request follows that would hide it.
                        hideLoading();
                    }
                });
            }
        });

        // exclusion_button runs autoLogin: the stored ID and password if there are any, else the
        // current-user guest request.
        Button exclusionButton = (Button) findViewCached(R.id.exclusion_button);
        exclusionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (ClickUtils.isFastClick())return;
                autoLogin();
            }
        });
        // A logged-in user cannot start another guest login, so that button is hidden.
        if (UserSession.isLoggedIn()) {
            ((Button) findViewCached(R.id.exclusion_button)).setVisibility(View.GONE);
            UserBean u = UserSession.getUser();
            TextUtils.isEmpty(u.getFb());
        }

        // The ID login is always wired. The Facebook and Google buttons depend on
        // ThirdPartyLoginConfig below.
        setupUserIdLogin();

        // An empty Facebook app id hides the button and skips setupFacebookLogin entirely, so
        // callbackManager stays null.
        boolean withoutFacebook = TextUtils.isEmpty(ThirdPartyLoginConfig.get().fbAppId);
        boolean withoutGoogle = TextUtils.isEmpty(ThirdPartyLoginConfig.get().gpServerClientId);
        if (withoutFacebook){
            Button button = (Button) findViewCached(R.id.match_button);
            button.setVisibility(View.GONE);
        }else {
            Button button = (Button) findViewCached(R.id.match_button);
            button.setVisibility(View.VISIBLE);
            setupFacebookLogin();
        }
        // An empty Google server client id only hides the button; its click listener set earlier
        // stays attached.
        if (withoutGoogle){
            Button button = (Button) findViewCached(R.id.free_message);
            button.setVisibility(View.GONE);
        }else {
            Button button = (Button) findViewCached(R.id.free_message);
            button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends one login event. userId goes under "ca_k_us" and the method label under
     * "ca_type_login".
     */
    private void trackLogin(String type,String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("ca_k_us",userId);
        boolean isFb = type.equals(facebookTypeLogin);
        boolean isGoogle = type.equals(googleTypeLogin);
        boolean isId = type.equals(idTypeLogin);
        // Checked in order: Facebook, Google, ID. Any other tag falls to the last label, so
        // "GUEST" from autoLogin, or an unknown tag, gives "ca_type_guest". Example: "GOOGLE"
        // gives "ca_type_google".
        String loginType = isFb? "ca_type_fb" : isGoogle? "ca_type_google" : isId? "ca_type_id" : "ca_type_guest";
        params.put("ca_type_login",loginType);
        EventReportKt.trackEvent("ca_k_login_s", params);
    }

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final Companion companion = new Companion();

    public static  final class Companion {
        private Companion() {
        }

        public final void launchFromActivity(Activity activity){
            launch(activity);
        }

        /**
         * FLAG_ACTIVITY_SINGLE_TOP reuses this screen when it is already on top of the stack
         * instead of stacking a second copy.
         */
        public final void launch(Context ctx){
            if (ctx == null){
                ctx = MeetCharmingApp.getInstance();
            }
            Intent i = new Intent(ctx, LoginCharmingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
            // context, such as the application fallback above.
            if (!(ctx instanceof Activity)){
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(i);
        }
    }

    private static final String TAG = LoginCharmingActivity.class.getSimpleName();
}
