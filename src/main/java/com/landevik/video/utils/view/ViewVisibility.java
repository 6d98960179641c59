/*
 * Static helpers that switch a View between VISIBLE and INVISIBLE, failing fast through Kotlin
 * intrinsics when the view is null.
 */
package com.landevik.video.utils.view;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewVisibility {

    /** Make this View visible. */
    public static final void show(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$this$show");
        view.setVisibility(View.VISIBLE);
    }

    /** Make this view invisible(not gone). */
    public static final void hide(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$this$hide");
        view.setVisibility(View.INVISIBLE);
    }

}
