/*
 * Asks the user to rate a finished chat as good or bad and posts the rating with the chat id.
 * showWhenReady waits until the given activity is destroyed. It then builds the dialog on whatever
 * activity ActivityTracker reports as current at that moment. A reply of either kind closes the
 * dialog and shows a toast; the close button dismisses without sending anything.
 */
package com.landevik.video.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.api.ChatApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EvaluateDialog extends Dialog implements View.OnClickListener {
    private final String chatId;
    View contentView;

    private ImageView badButton;
    private ImageView goodButton;
    private View closeButton;

    /**
     * Private, so dialogs are built only through showNow. The window is styled before the content
     * view is set.
     */
    private EvaluateDialog(Activity activity, String chatId) {
        super(activity, R.style.DialogStyle);

        this.chatId = chatId;

        applyWindowStyle();
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Inflated without a parent, so the layout's root parameters are ignored and the width
        // comes from applyWindowStyle.
        contentView = LayoutInflater.from(activity).inflate(R.layout.wemt_dialog_evalute_vchat, null);
        setContentView(contentView);

        bindViews();
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.getDecorView().setPadding(0, 0, 0, 0);

        // The dialog takes 80% of the display width, for example 864 px on a 1080 px display.
        // Assigning flags replaces any existing window flags with FLAG_DIM_BEHIND alone, which
        // dims the rest of the screen by 0.7.
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.8f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.RGBA_8888;

        window.setAttributes(lp);
    }

    public static void showWhenReady(final FragmentActivity activity, final String chatId) {
        // A lifecycle that is already destroyed sends no ON_DESTROY to a new observer, so the
        // dialog is shown at once.
        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            showNow(chatId);
            return;
        }

        activity.getLifecycle().addObserver((androidx.lifecycle.LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                showNow(chatId);
            }
        });
    }

    /**
     * The request runs on an I/O thread and the reply arrives on the main thread; success and
     * failure both dismiss the dialog. The toasts use the application context, so they still show
     * after the dialog is gone.
     */
    private void submitRating(String rating) {

        ApiClient.createService(ChatApi.class)
                .rate(chatId, rating)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse>() {
                    @Override
                    public void onNext(GenericResponse genericResponse) {
                        super.onNext(genericResponse);
                        Toast.makeText(MeetCharmingApp.getContext(), R.string.tip_rate_videochat_success, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        dismiss();
                        Toast.makeText(MeetCharmingApp.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindViews() {
        closeButton = contentView.findViewById(R.id.tv_close);
        badButton = contentView.findViewById(R.id.imv_bad_emoji);
        goodButton = contentView.findViewById(R.id.imv_good_emoji);

        badButton.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Does nothing without a live current activity. The dialog is dismissed when that activity
     * pauses, so it does not outlive it; once dismissed, it stops observing that activity.
     */
    private static void showNow(String chatId) {
        Activity activity = ActivityTracker.getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EvaluateDialog dialog = new EvaluateDialog(activity, chatId);
        dialog.show();
        // Only a ComponentActivity has a Lifecycle to observe; on other activities the dialog is
        // not dismissed on pause.
        if (activity instanceof ComponentActivity) {
            final Lifecycle lifecycle = ((ComponentActivity) activity).getLifecycle();
            final androidx.lifecycle.LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    dialog.dismiss();
                }
            };
            lifecycle.addObserver(observer);
            dialog.setOnDismissListener(d -> lifecycle.removeObserver(observer));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity. The two emoji buttons send "bad" or "good", the
        // close view dismisses without sending, and any other view does nothing.
        String rate;
        if (v == badButton) {
            rate = "bad";
        } else if (v == goodButton) {
            rate = "good";
        } else {
            if (v == closeButton) {
                dismiss();
            }
            return;
        }
        submitRating(rate);
    }

    @Override
    public void show() {
        super.show();
    }
}
