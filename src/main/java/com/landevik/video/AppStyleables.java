package com.landevik.video;

import com.video.charming.R;

/**
 * Attribute arrays under the names the code reads them by; each equals the R.styleable of the
 * same name (attrs_core.xml), whose index order the readers rely on.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final int[] StrokeTextView = R.styleable.StrokeTextView;
    public static final int[] ShapeIndicator = R.styleable.ShapeIndicator;
}
