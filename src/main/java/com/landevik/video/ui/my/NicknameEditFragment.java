/*
 * Edits the signed-in user's nickname. onCreateView fills the field from UserSession and focuses
 * it. The back icon closes the screen, the clear icon empties the field, and the keyboard's Done
 * action submits. submitNickname checks the length and calls updateNickname, which sends the name
 * through UserApi.updateUser with an empty avatar argument. On success the returned user is
 * written to UserSession, which MeEditFragment reads again in onResume.
 */
package com.landevik.video.ui.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevik.video.network.ApiClient;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseMeFragment;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.video.charming.R;

public class NicknameEditFragment extends BaseMeFragment
    implements View.OnClickListener {
    private View rootView;
    private ImageView backIcon;
    private EditText nicknameInput;
    private ImageView clearButton;
    private UserBean userInfo;

    private void updateNickname(String nickName) {
        showLoading();
        ApiClient.createService(UserApi.class).updateUser("", nickName).enqueue(
                new retrofit2.Callback<GenericResponse<UserBean>>() {
                    // The error UI is posted to the main thread. onResponse also reuses this
                    // callback for any reply that is not a success with a returned user.
                    @Override
                    public void onFailure(retrofit2.Call<GenericResponse<UserBean>> call, Throwable t) {
                        ThreadUtils.postMain(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                showToastRes(R.string.meet_change_nickname_error_text);
                            }
                        });
                    }

                    @Override
                    public void onResponse(retrofit2.Call<GenericResponse<UserBean>> call,
                                           retrofit2.Response<GenericResponse<UserBean>> response) {
                        dismissLoading();
                        GenericResponse<UserBean> body = response.body();
                        // Success needs a non-null body, isSuccess() and a returned user. Anything
                        // else goes to onFailure, which shows the error toast.
                        if (body != null && body.isSuccess() && body.result != null) {
                            UserSession.updateUser(body.result, false);
                            ThreadUtils.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    showToastRes(R.string.meet_change_nickname_suc_text);
                                    playDefaultAnim();
                                }
                            });
                        } else {
                            onFailure(call, new Throwable());
                        }
                    }
                });
    }

    private void submitNickname() {
        // The raw text is measured untrimmed, in UTF-16 units. For example, "ab" is rejected, "
        // ab" with two leading spaces passes at length 4, and an 18-character name is rejected.
        String newNick = nicknameInput.getText().toString();
        int len = newNick.length();
        if (len < 3 || len > 17) {
            showToastRes(R.string.meet_edit_nick_name_error);
        } else {
            updateNickname(newNick);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v == backIcon) {
            playDefaultAnim();
        } else if (v == clearButton) {
            nicknameInput.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meet_my_edit_nick_fragment, container,
                false);
        backIcon = rootView.findViewById(R.id.back_icon);
        nicknameInput = rootView.findViewById(R.id.input_user_name);
        clearButton = rootView.findViewById(R.id.clear_user_name);

        clearButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the event unconsumed, so
                // the keyboard's own handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitNickname();
                }
                return false;
            }
        });

        userInfo = UserSession.getUser();
        if (userInfo != null) {
            nicknameInput.setText(userInfo.getNickName());
        }
        nicknameInput.requestFocus();
        return rootView;
    }
}
