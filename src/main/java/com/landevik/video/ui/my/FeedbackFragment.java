/*
 * Collects a feedback message and a contact email, checks both when the send button is tapped, and
 * posts them through UserApi.sendFeedback. onCreateView inflates the layout, wires the back icon
 * and the send button to onClick, and sets the activity's status bar color and soft-input mode.
 * The send path runs three checks in order: blank content, empty email, then the isValidEmail
 * pattern. It stops at the first failure and shows that check's toast. Only after all three pass
 * is the loading indicator shown and the request queued. Both callbacks close the indicator, and a
 * reply also clears both fields.
 */
package com.landevik.video.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.BaseMeFragment;
import com.video.charming.R;

import common.ui.statusbar.StatusBarUtils;

import okhttp3.ResponseBody;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * 意见反馈界面
 */
public class FeedbackFragment extends BaseMeFragment
    implements View.OnClickListener {
    private View rootView;
    private ImageView backIcon;
    private EditText contentInput;
    private EditText emailInput;
    private View sendButton;

    public static boolean isValidEmail(String email){
        boolean isValid = false;
        String eMail = email.trim();
        Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher matcher = pattern.matcher(eMail);
        if(matcher.matches()){
            isValid = true;
        }
        return isValid;
    }

    /**
     * Every view in the window shares one window token, so the email field's token closes the
     * keyboard wherever focus is. Nothing is done when the host activity is absent or finishing.
     */
    private void hideKeyboard() {
        if (containerActivity != null && !containerActivity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager)containerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == backIcon) {
            hideKeyboard();
            playDefaultAnim();
        } else if (v == sendButton) {
            // Content is trimmed, so a message made only of spaces counts as empty.
            String text = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showToastRes(R.string.meet_input_content_error_text);
                return;
            } else{
                // The email is checked for emptiness untrimmed. A value made only of spaces passes
                // this check, then fails isValidEmail, which trims it to nothing, so the user gets
                // the format-error toast.
                String emailText = emailInput.getText().toString();
                if(TextUtils.isEmpty(emailText)){
                    showToastRes(R.string.meet_feedback_input_hint);
                    return;
                } else if(!isValidEmail(emailText)){
                    showToastRes(R.string.meet_email_format_error);
                    return;
                }else {
                    showLoading();
                    // Retrofit calls onResponse for any HTTP reply, including error statuses, and
                    // onFailure only when no reply arrives. The reply body is not read in either
                    // callback.
                    ApiClient.createService(UserApi.class).sendFeedback(emailText, text).enqueue(
                            new retrofit2.Callback<ResponseBody>() {
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // When isUnavailable() is true, the views are left alone.
                                    // Otherwise only the loading indicator is closed, so the typed
                                    // text stays for another try.
                                    if (isUnavailable()) {
                                        return;
                                    }
                                    dismissLoading();
                                }

                                @Override
                                public void onResponse(Call<ResponseBody> call,
                                                       retrofit2.Response<ResponseBody> response) {
                                    if (isUnavailable()) {
                                        return;
                                    }
                                    dismissLoading();
                                    contentInput.setText("");
                                    emailInput.setText("");
                                    showToastRes(R.string.meet_feed_back_fragment_show_text);
                                }
                            });
                }
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The soft-input mode is set on the host activity's window, so it stays in force after
        // this fragment's views are gone.
        StatusBarUtils.setColor(containerActivity, 0xFFCCCCCC);
        containerActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        rootView = inflater.inflate(R.layout.meet_my_feed_back_fragment, container,
                false);
        backIcon = rootView.findViewById(R.id.back_icon);
        contentInput = rootView.findViewById(R.id.input_content);
        emailInput = rootView.findViewById(R.id.input_email);
        sendButton = rootView.findViewById(R.id.send_btn);

        sendButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        return rootView;
    }
}
