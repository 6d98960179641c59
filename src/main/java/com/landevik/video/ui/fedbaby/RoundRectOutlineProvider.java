package com.landevik.video.ui.fedbaby;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded rectangle with the given radius.
 */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private float radius;
    int insetLeft = 0;
    int insetTop = 0;

    public RoundRectOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        rect.set(0, 0, view.getWidth(), view.getHeight());
        // Size comes from the whole view, in its own coordinates, whatever part is on screen; the
        // left and top insets are mirrored on the right and bottom.
        outline.setRoundRect(new Rect(insetLeft, insetTop, rect.right - rect.left - insetLeft, rect.bottom - rect.top
                - insetTop), radius);

    }


}
