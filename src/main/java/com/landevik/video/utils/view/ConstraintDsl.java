package com.landevik.video.utils.view;

import androidx.constraintlayout.widget.ConstraintLayout;

import g.s;
import g.y.c.l;
import g.y.d.g_2;

/**
 * 约束版面
 */
public final class ConstraintDsl {
    /**
     * Copies the layout's constraints, lets operations edit the copy, then applies the result back
     * in one step.
     */
    public static final void constrain(ConstraintLayout layout, l<? super ConstraintSetBuilder, s> operations) {
        g_2.b(layout, "$this$applyConstraint");
        g_2.b(operations, "operations");
        ConstraintSetBuilder builder = new ConstraintSetBuilder(layout);
        operations.b(builder);
        builder.applyTo(layout);
    }
}
