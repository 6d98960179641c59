/*
 * Wraps a dialog's decor view in the adapter library's BaseViewHolder type.
 */
package com.landevik.video.ui.dialog;

import android.view.View;

public final class BindViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

    public BindViewHolder(View view) {
        super(view);
    }

}
