/*
 * Shows a recharge prompt with a top-rounded avatar; its action button opens MeContainerNavigator
 * from the owner activity. The constructor is private, so showWhenDestroyed is the entry point: it
 * waits for one activity to be destroyed and then shows the prompt on whichever activity
 * ActivityTracker reports on top. A lifecycle observer on a FragmentActivity owner dismisses the
 * prompt when that owner is destroyed.
 */
package com.landevik.video.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.landevik.video.MeetCharmingApp;
import com.landevik.video.ui.MeContainerNavigator;
import com.landevik.video.utils.ActivityTracker;
import com.landevik.video.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.generic.RoundingParams;
import com.video.charming.R;

public class RechargeGuideDialog extends Dialog implements View.OnClickListener {

    private final String avatarUrl;
    private SimpleDraweeView avatarView;
    private View btnAction;
    private View tvClose;
    View rootView;

    private RechargeGuideDialog(Context context, String avatarUrl) {
        super(context, R.style.DialogStyle);
        this.avatarUrl = avatarUrl;
        configureWindow();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (context instanceof Activity) {
            // The dialog is shown on this activity and opens the wallet from it.
            setOwnerActivity((Activity) context);
        }
        // Only a FragmentActivity owner gets the ON_DESTROY observer; with any other context the
        // dialog is not dismissed automatically.
        if (getOwnerActivity() instanceof FragmentActivity) {
            ((FragmentActivity) getOwnerActivity()).getLifecycle().addObserver((androidx.lifecycle.LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismiss();
                }
            });
        }
        // Inflated with no parent, because setContentView attaches it to the dialog window.
        rootView = LayoutInflater.from(context).inflate(R.layout.wemt_dialog_guide_recharge, null);
        setContentView(rootView);

        bindViews();
        // Only the top-left and top-right corners get the 12 dp radius, converted to pixels; the
        // bottom corners stay square.
        float radius = ScreenUtil.dpToPx(MeetCharmingApp.getContext(), 12.0F);
        com.facebook.drawee.generic.RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius, radius, 0, 0);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        avatarView.setImageURI(avatarUrl);
        btnAction.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    private void bindViews() {
        avatarView = rootView.findViewById(R.id.sdv_avatar);
        btnAction = rootView.findViewById(R.id.btn_action);
        tvClose = rootView.findViewById(R.id.tv_close);
    }

    // Shows the dialog on the top activity once the given activity is destroyed.
    static void showWhenDestroyed(FragmentActivity context,
            String babyAvatarUrl) {
        // The guard skips showing when no activity is tracked or the top one is finishing; the
        // destroyed activity itself never becomes the owner unless it is still the top one.
        context.getLifecycle().addObserver((androidx.lifecycle.LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                Activity activity = ActivityTracker.getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    new RechargeGuideDialog(activity, babyAvatarUrl).show();
                }
            }
        });
    }

    private void configureWindow() {
        Window wnd = getWindow();
        if (wnd == null) {
            return;
        }

        wnd.getDecorView().getLayoutParams();
        wnd.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = wnd.getAttributes();
        lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.8f);
        // Unlike RechargeDialog the height wraps the content, while the width is again 80% of the
        // display width.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.RGBA_8888;

        wnd.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The action button opens the container with request code 1 and a source tag and then
        // falls through to dismiss. The close view only dismisses, and any other view is ignored.
        if (v == btnAction) {
            Bundle bundle = new Bundle();
            bundle.putString("ca_k_from", "ca_f_gud_rchge_dlg");
            MeContainerNavigator.openFromActivity(getOwnerActivity(), bundle, 1);
        } else if (v != tvClose) {
            return;
        }
        dismiss();
    }
}
