/*
 * Drives the user's settings screen: a switch and label for a daily order time window stored in
 * UserSession, a link to the about page, and sign-out. Turning the switch on opens a dialog whose
 * four text fields are range-checked as they change. The shared timeInvalid field carries that
 * result to the OK handler, which saves the times and enables the window. Each path that changes
 * the window ends in refreshSwitch, which reloads the switch and label from UserSession, so the
 * screen shows what the session holds. Sign-out clears stored preferences, calls the server, and
 * on success ends the session and opens the login screen.
 */
package com.landevik.video.ui.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.SeduceManager;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.ApiException;
import com.landevik.video.network.response.BaseResponse;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserBean;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BaseMeFragment;
import com.landevik.video.ui.dialog.BindViewHolder;
import com.landevik.video.ui.dialog.BindingDialog;
import com.landevik.video.ui.guide.MEContainerCharmingActivity;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.utils.LogUtils;
import com.video.charming.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeSettingsFragment extends BaseMeFragment implements View.OnClickListener {
    private View rootView;

    private TextView loginButton;
    private View aboutButton;
    /**
     * Clicking a RadioButton checks it before onClick runs, and a click never unchecks it, so its
     * checked state cannot decide the action; refreshSwitch resets it from UserSession instead.
     */
    private RadioButton timeSwitch;
    /**
     * Window-enabled state as last read from UserSession by refreshSwitch; onClick branches on
     * this value, not on the RadioButton.
     */
    private boolean switchOn;
    private TextView timeDuration;
    private ImageView backIcon;

    /**
     * OR of the four per-field range flags as of the most recent edit in the open dialog; the OK
     * button reads it.
     */
    private boolean timeInvalid = false;

    /**
     * Fills the dialog's four fields from UserSession and attaches one watcher per field. Each
     * watcher keeps its field's over-range flag in a one-element array, because the anonymous
     * classes can only capture effectively final locals but must update the value. Every watcher
     * recomputes timeInvalid from all four flags, so fixing one field does not clear an error that
     * is still present in another. The arrays are new for each dialog and timeInvalid is reset
     * here, so errors from an earlier dialog do not carry over.
     */
    private void bindTimeInputs(BindViewHolder holder) {

        // With no holder nothing is bound, and timeInvalid is not reset.
        if (holder == null)
            return;

        TextView descTip = (TextView) holder.findViewById(R.id.desc_tip);
        EditText startHour = (EditText) holder.findViewById(R.id.start_hour);
        EditText startMinute = (EditText) holder.findViewById(R.id.start_minute);
        EditText endHour = (EditText) holder.findViewById(R.id.end_hour);
        EditText endMinute = (EditText) holder.findViewById(R.id.end_minute);

        // Text is set before the watchers are attached, so the prefill triggers no validation; a
        // stored 7 appears as "07".
        startHour.setText(formatTwoDigits(UserSession.getOrderStartHour()));
        startMinute.setText(formatTwoDigits(UserSession.getOrderStartMinute()));
        endHour.setText(formatTwoDigits(UserSession.getOrderEndHour()));
        endMinute.setText(formatTwoDigits(UserSession.getOrderEndMinute()));

        final boolean[] startHourOver = {false};
        final boolean[] startMinuteOver = {false};
        final boolean[] endHourOver = {false};
        final boolean[] endMinuteOver = {false};
        timeInvalid = false;

        startHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field returns early and keeps its last flag: clearing "25" in one
                // step leaves startHourOver true. The OK handler separately refuses empty fields.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int hour = Integer.parseInt(s.toString());
                // Only hours above 23 are flagged; 23 itself passes.
                startHourOver[0] = hour > 23;
                // Example: a start hour of 24 with the other three fields in range gives true and
                // turns the tip red; changing it to 23 makes all four flags false, and the tip
                // returns to its normal color.
                timeInvalid = startHourOver[0] || startMinuteOver[0] || endHourOver[0] || endMinuteOver[0];
                descTip.setTextColor(containerActivity.getResources().getColor(timeInvalid ?
                        R.color.color_FE6969 : R.color.color_7A8FAC));
                // The background reflects only this field, while the tip color above reflects all
                // four.
                startHour.setBackground(containerActivity.getResources().getDrawable((hour > 23) ? R.drawable.input_time_red_error_bg : R.drawable.input_time_gray_bg));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        startMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int minute = Integer.parseInt(s.toString());
                // Only minutes above 59 are flagged; 59 itself passes.
                startMinuteOver[0] = minute > 59;
                timeInvalid = startHourOver[0] || startMinuteOver[0] || endHourOver[0] || endMinuteOver[0];
                descTip.setTextColor(containerActivity.getResources().getColor(timeInvalid ?
                        R.color.color_FE6969 : R.color.color_7A8FAC));
                startMinute.setBackground(containerActivity.getResources().getDrawable((minute > 59) ? R.drawable.input_time_red_error_bg : R.drawable.input_time_gray_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endHour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int hour = Integer.parseInt(s.toString());
                // Same rule as the start hour: values above 23 are flagged.
                endHourOver[0] = hour > 23;
                timeInvalid = startHourOver[0] || startMinuteOver[0] || endHourOver[0] || endMinuteOver[0];
                descTip.setTextColor(containerActivity.getResources().getColor(timeInvalid ?
                        R.color.color_FE6969 : R.color.color_7A8FAC));
                endHour.setBackground(containerActivity.getResources().getDrawable((hour > 23) ? R.drawable.input_time_red_error_bg : R.drawable.input_time_gray_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        endMinute.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int minute = Integer.parseInt(s.toString());
                // Same rule as the start minute: values above 59 are flagged.
                endMinuteOver[0] = minute > 59;
                timeInvalid = startHourOver[0] || startMinuteOver[0] || endHourOver[0] || endMinuteOver[0];
                descTip.setTextColor(containerActivity.getResources().getColor(timeInvalid ?
                        R.color.color_FE6969 : R.color.color_7A8FAC));
                endMinute.setBackground(containerActivity.getResources().getDrawable((minute > 59) ? R.drawable.input_time_red_error_bg : R.drawable.input_time_gray_bg));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Pads to at least two characters. "%2d" gives " 5" for 5, and replacing the space yields
     * "05"; 12 stays "12", and 123 stays "123" because the width is only a minimum.
     */
    private String formatTwoDigits(int number) {
        return String.format("%2d", number).replace(" ", "0");
    }

    /**
     * Called when the view is created and after every change to the window setting, so the switch
     * and label never show a state other than UserSession's.
     */
    private void refreshSwitch() {
        switchOn = UserSession.isTimeDurationEnabled();
        timeSwitch.setChecked(switchOn);
        refreshTimeText();
    }

    /**
     * Builds the label from the four stored values; for example, 9, 0, 18 and 30 give "09 : 00 -
     * 18 : 30".
     */
    private void refreshTimeText() {
        StringBuilder sb = new StringBuilder();
        sb.append(formatTwoDigits(UserSession.getOrderStartHour()))
                .append(" : ").append(formatTwoDigits(UserSession.getOrderStartMinute()))
                .append(" - ")
                .append(formatTwoDigits(UserSession.getOrderEndHour()))
                .append(" : ").append(formatTwoDigits(UserSession.getOrderEndMinute()));
        timeDuration.setText(sb);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meet_my_setting_fragment, container, false);

        backIcon = rootView.findViewById(R.id.back_icon);
        timeSwitch = rootView.findViewById(R.id.time_switch);
        timeDuration = rootView.findViewById(R.id.time_duration);
        loginButton = rootView.findViewById(R.id.userid_login_button);
        aboutButton = rootView.findViewById(R.id.about);
        aboutButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        timeSwitch.setOnClickListener(this);

        // Baby users never see the time window row, but the switch state is still loaded below.
        if (UserSession.isBabyUser()) {
            rootView.findViewById(R.id.time_layout).setVisibility(View.GONE);
        }

        // The views must be bound before this call, because it writes to timeSwitch and
        // timeDuration.
        refreshSwitch();

        return rootView;
    }

    /**
     * Shows the current user's id and password and asks for confirmation before signing out.
     * onClick takes this path for accounts without third-party login that are VIP or have a
     * positive balance.
     */
    private void showLogoutDialog() {
        BindingDialog.Builder builder = new BindingDialog.Builder(containerActivity);
        builder.setLayoutRes(R.layout.meet_dialog_login_exit);
        builder.setWidthRatio(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setDimAmount(0.6f);
        builder.setCancelOnTouchOutside(true);
        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.setBindViewListener(new BindingDialog.BindViewListener() {
            @Override
            public void bindView(BindViewHolder holder) {
                UserBean user = UserSession.getUser();
                // With no user, the two text rows keep whatever text the layout gives them.
                if (user != null) {
                    holder.setText(R.id.user_id, MeetCharmingApp.getInstance().getString(R.string.meet_dialog_show_user_id) + " " + user.getUserId());
                    holder.setText(R.id.user_password, MeetCharmingApp.getInstance().getString(R.string.meet_dialog_show_user_password) + " " + user.getPassword());
                }
            }
        });
        builder.setIds(R.id.btn_cancel, R.id.btn_ok);
        builder.setOnViewClickListener(new BindingDialog.OnViewClickListener() {
            @Override
            public void onViewClick(BindViewHolder holder, View view, BindingDialog dialog) {
                // Any handled click dismisses the dialog; only btn_ok also signs out.
                switch (view.getId()) {
                    case R.id.btn_ok:
                        signOut();
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Opened only when the switch is off; the window is enabled only through a valid OK here.
     */
    private void showSetOrderTimeDialog() {

        BindingDialog.Builder builder = new BindingDialog.Builder(containerActivity);
        builder.setLayoutRes(R.layout.meet_dialog_set_order_time);
        builder.setWidthRatio(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setDimAmount(0.6f);
        builder.setCancelOnTouchOutside(true);
        builder.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "login dialog dismiss");
            }
        });
        builder.setBindViewListener(new BindingDialog.BindViewListener() {
            @Override
            public void bindView(BindViewHolder holder) {
                bindTimeInputs(holder);
            }
        });
        builder.setIds(R.id.btn_cancel, R.id.btn_ok);
        builder.setOnViewClickListener(new BindingDialog.OnViewClickListener() {
            @Override
            public void onViewClick(BindViewHolder holder, View view, BindingDialog dialog) {
                switch (view.getId()) {
                    case R.id.btn_ok:

                        // While any field is out of range, the dialog stays open, because
                        // returning here skips both refreshSwitch and dismiss.
                        if (timeInvalid) { showToastRes(R.string.meet_set_order_time_input_error_text);
                            return;
                        }

                        EditText startHour = (EditText) holder.findViewById(R.id.start_hour);
                        EditText startMinute = (EditText) holder.findViewById(R.id.start_minute);
                        EditText endHour = (EditText) holder.findViewById(R.id.end_hour);
                        EditText endMinute = (EditText) holder.findViewById(R.id.end_minute);

                        // an emptied field cannot be parsed
                        if (TextUtils.isEmpty(startHour.getText()) || TextUtils.isEmpty(startMinute.getText())
                                || TextUtils.isEmpty(endHour.getText()) || TextUtils.isEmpty(endMinute.getText())) {
                            showToastRes(R.string.meet_set_order_time_input_error_text);
                            return;
                        }

                        // Each value is stored as entered. Nothing compares end with start, so a
                        // window such as 22:00 - 06:00 is saved unchanged.
                        UserSession.setOrderStartHour(Integer.parseInt(startHour.getText().toString()));
                        UserSession.setOrderStartMinute(Integer.parseInt(startMinute.getText().toString()));
                        UserSession.setOrderEndHour(Integer.parseInt(endHour.getText().toString()));
                        UserSession.setOrderEndMinute(Integer.parseInt(endMinute.getText().toString()));

                        // Saving the times also turns the window on, and the refreshSwitch below
                        // shows both.
                        UserSession.setTimeDurationEnabled(true);
                        break;
                }
                // Reached after a saved OK and after cancel. On cancel it unchecks the RadioButton
                // that the click had checked.
                refreshSwitch();
                dialog.dismiss();
            }
        });
        builder.build().show();
    }

    /**
     * Shows loading and clears the two stored preference strings before the request, so they are
     * cleared even when the server call fails. Only a successful HTTP response whose body reports
     * success ends the session; every other outcome goes to onFailure.
     */
    private void signOut() {
        showLoading();

        PrefStore.putStringPref("ca_k_s_u_id", "");
        PrefStore.putStringPref("ca_k_s_u_p", "");

        ApiClient.createService(UserApi.class).signOut().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissLoading();
                if (response.isSuccessful()) {
                    BaseResponse baseResponse = response.body();
                    if (baseResponse != null && baseResponse.isSuccess()) {

                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("ca_k_us", UserSession.getUserId());
                        // Reported before logout and disconnect run, tying the event to the
                        // session being ended.
                        EventReportKt.reportEvent("ca_k_login_o", extras);

                        // The session ends first, then the messaging connection is dropped, the
                        // login screen opens and this screen closes.
                        UserSession.logout();
                        SeduceManager.INSTANCE.disconnect();
                        LoginCharmingActivity.launch(containerActivity);
                        showToastRes(R.string.meet_sign_out_success);
                        playDefaultAnim();
                    } else {
                        // A non-success body becomes an ApiException carrying its code and
                        // message, and a missing body becomes a plain Throwable; onFailure shows
                        // the same generic error in either case.
                        this.onFailure(call, baseResponse != null
                                ? new ApiException(baseResponse.getErrorCode(), baseResponse.getErrorMessage())
                                : new Throwable());
                    }
                } else {
                    // An HTTP error status also takes the failure path.
                    this.onFailure(call, new Throwable());
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissLoading();
                showToastRes(R.string.meet_sign_out_error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // Closes this screen.
        if (v == backIcon) {
            playDefaultAnim();
        } else if (v == timeSwitch) {
            // When off, this opens the dialog, which enables the window only on a valid OK; when
            // on, it disables the window at once without asking.
            if (!switchOn) {
                showSetOrderTimeDialog();
            } else {
                UserSession.setTimeDurationEnabled(false);
                refreshSwitch();
            }
        } else if (v == aboutButton) {
            MEContainerCharmingActivity.start(getActivity(), AboutFragment.class, null);
        } else if (v == loginButton) {
            // Example: a non-VIP with balance 0 signs out directly, while a VIP, or a user with
            // balance 5, first sees the id-and-password dialog. Third-party logins always skip the
            // dialog.
            if (UserSession.hasThirdPartyLogin() || (!UserSession.isVip() && UserSession.getBalance() <= 0))
                signOut();
            else
                showLogoutDialog();
        }
    }
}
