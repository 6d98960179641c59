/*
 * Gives each RecyclerView item 2dp of space above and below and none at the sides, so neighbouring
 * rows end up 4dp apart.
 */
package com.landevik.video.ui.my;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.utils.ScreenUtil;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    SpacingDecoration() {
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(rect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        // The same dp value is converted for screen density on every call.
        rect.top = ScreenUtil.dpToPx(2.0f);
        rect.bottom = ScreenUtil.dpToPx(2.0f);
    }
}
