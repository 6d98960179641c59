/*
 * Detects the soft keyboard from height changes of this layout and reports them through
 * SoftInputListener. onSizeChanged compares the new and old heights against a dimension threshold
 * and records whether the keyboard is shown. It reports hiding only after a show was seen.
 */
package com.landevik.video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

public class ResizeFrameLayout extends FrameLayout
{
    public interface SoftInputListener
    {
        void onSoftInputHidden();

        void onSoftInputShown();
    }

    private int windowHeight;
    private int screenHeight;
    private boolean softInputShown;
    private SoftInputListener softInputListener;

    public ResizeFrameLayout(Context context)
    {
        super(context);
        windowHeight = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenWidth(context);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        windowHeight = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenWidth(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // A shrink of more than this many pixels counts as the keyboard opening, a growth of more
        // as it closing; smaller changes leave softInputShown as it is. With 150 px, going from
        // 1800 to 1000 reports shown, and going back from 1000 to 1800 reports hidden.
        int offset = getResources().getDimensionPixelSize(R.dimen.soft_input_hide_show_check);

        //考虑当虚拟导航栏开启时大小变化,禁用键盘收缩功能
        if ((h + offset) < oldh && oldh - h != Math.abs(windowHeight - screenHeight))
        {
            if (softInputListener != null)
                softInputListener.onSoftInputShown();
            softInputShown = true;
        }
        else if ((h - offset) > oldh && h - oldh != Math.abs(windowHeight - screenHeight))
        {
            // Requiring an earlier show means growth with no keyboard involved, such as the first
            // layout from height 0, does not fire onSoftInputHidden.
            if (softInputListener != null && softInputShown)
                softInputListener.onSoftInputHidden();
            softInputShown = false;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null stops callbacks while state
     * tracking goes on.
     */
    public void setOnSoftInputListener(SoftInputListener softInputListener)
    {
        this.softInputListener = softInputListener;
    }
}
