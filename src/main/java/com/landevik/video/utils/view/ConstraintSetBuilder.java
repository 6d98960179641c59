/*
 * ConstraintSet seeded with a layout's existing child constraints at construction, ready for edits
 * before ConstraintDsl applies it back.
 */
package com.landevik.video.utils.view;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.jvm.internal.Intrinsics;

/**
 * 约束构造类，用来构造约束。
 */
public final class ConstraintSetBuilder extends ConstraintSet {

    private final ConstraintLayout layout;

    public ConstraintSetBuilder(ConstraintLayout layout) {
        Intrinsics.checkParameterIsNotNull(layout, "layout");
        this.layout = layout;
        super.clone(layout);
    }

}
