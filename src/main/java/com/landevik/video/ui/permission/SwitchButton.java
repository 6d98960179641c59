/*
 * A SwitchCompat with the three standard view constructors and one extra method that moves the
 * thumb to a new state at once.
 */
package com.landevik.video.ui.permission;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose setChecked slides the thumb, with setCheckedImmediately to move it at once.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the state without the sliding animation. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        // Must follow setChecked: it jumps the thumb's drawables to the state already set, ending
        // the slide that setChecked began.
        jumpDrawablesToCurrentState();
    }
}
