/*
 * Card view that reapplies its corner radius on each measure. It uses a custom radius when one is
 * set, and otherwise half the measured height, which rounds the ends fully.
 */
package com.landevik.video.module.sayhi;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * 动态设置圆角大小
 */
public class RoundCornerCardView extends CardView {

    /**
     * -1 means no custom radius; any value of zero or less falls back to the height-based radius.
     */
    private float customRadius = -1;

    public RoundCornerCardView(Context context) {
        super(context);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getCustomRadius() {
        return customRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float radius;
        if (customRadius > 0) {
            radius = customRadius;
        } else {
            int height = getMeasuredHeight();
            // Before the first real measure, the radius is left as it was.
            if (height <= 0) {
                return;
            }
            // For example, a height of 49 shifts to 24, giving a radius of 24.
            radius = (float) (height >> 1);
        }
        setRadius(radius);
    }

    /**
     * 动态设置周角大小
     */
    public void setCustomRadius(float customRadius) {
        this.customRadius = customRadius;
        // requestLayout makes onMeasure run again, which applies the new radius.
        requestLayout();
    }
}
