/*
 * Applies constraint edits to a ConstraintLayout in one pass: the builder copies the layout's
 * current constraints, the callback edits them, and applyTo writes the result back.
 */
package com.landevik.video.utils.view;

import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 约束版面
 */
public final class ConstraintDsl {
    public static final void constrain(ConstraintLayout layout, Function1<? super ConstraintSetBuilder, Unit> operations) {
        Intrinsics.checkParameterIsNotNull(layout, "$this$applyConstraint");
        Intrinsics.checkParameterIsNotNull(operations, "operations");
        ConstraintSetBuilder builder = new ConstraintSetBuilder(layout);
        operations.invoke(builder);
        builder.applyTo(layout);
    }
}
