/*
 * Shows a balance and a total as plain numbers in a popup built from an inflated layout; touching
 * outside the popup closes it.
 */
package com.landevik.video.ui.videochat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.video.charming.R;

public class BalancePopupWindow extends PopupWindow {
    public BalancePopupWindow(Context context, int balance, int total) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_balance_pop, null);

        TextView tvBalance = contentView.findViewById(R.id.tv_balance);
        tvBalance.setText(String.valueOf(balance));

        TextView tvTotal = contentView.findViewById(R.id.tv_total);
        tvTotal.setText(String.valueOf(total));

        setContentView(contentView);

        setOutsideTouchable(true);

        // An empty ColorDrawable gives the popup a transparent background; older Android versions
        // dismiss a popup on an outside touch only when a background is set.
        setBackgroundDrawable(new ColorDrawable());
    }
}
