package com.landevik.video.ui.dialog;

import android.view.View;

/**
 * Holder for the dialog's decor view; BindingDialog builds one in setUp and passes it to
 * BindViewListener and OnViewClickListener.
 */
public final class BindViewHolder extends e.b.a.c.a.b_2 {

    public BindViewHolder(View view) {
        super(view);
    }

}
