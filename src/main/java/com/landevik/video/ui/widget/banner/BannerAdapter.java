package com.landevik.video.ui.widget.banner;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the pages of a Banner.
 */
public interface BannerAdapter<T> {

    View createView(Context context);

    void bindItem(Context context, T item, View view);
}
