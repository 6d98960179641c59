/*
 * A CardView whose corner radius follows its measured height, so the short sides become full
 * semicircles.
 */
package com.landevik.video.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class RoundCornerCardView extends CardView
{
    public RoundCornerCardView(Context context)
    {
        super(context);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // The radius is half the height, so a view 48 px tall gets 24; a height of 0 leaves the
        // previous radius in place.
        if (measuredHeight > 0)
            setRadius(measuredHeight >> 1);
    }
}
