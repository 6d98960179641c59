/*
 * Modal VIP prompt built from dialog_subvip. Tapping the OK button closes the dialog and then
 * calls the confirm listener, if one was given.
 */
package com.landevik.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.video.charming.R;

/**
 * Dialog prompting the user to subscribe to VIP.
 */
public class SubVipDialog extends Dialog {
    public SubVipDialog(Context context, ConfirmListener listener) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_subvip);


        TextView titleView = findViewById(R.id.tv_title);


        View.OnClickListener clickListener = v -> {

            // The dialog is dismissed before the listener runs, so the listener gets a dialog that
            // is already closed.
            dismiss();

            if (v.getId() == R.id.btn_ok) {

                if (listener != null) {
                    listener.onConfirm(this);
                }
            }



        };
        findViewById(R.id.btn_ok).setOnClickListener(clickListener);
    }

    @Override
    public void show() {
        try {
            // Any Exception thrown while showing is swallowed, so callers get no Exception from a
            // failed show.
            super.show();
        } catch (Exception e) {
        }
    }

    public interface ConfirmListener {


        void onConfirm(SubVipDialog dialog);
    }
}
