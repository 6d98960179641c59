/*
 * Text view that draws its own single line of text centered in the view; onDraw never calls super,
 * so this drawing replaces the framework's. When the view is selected, the paint gets a two-color
 * horizontal gradient spanning the view width. Otherwise it uses the plain default color, which
 * setDefaultColor replaces before redrawing.
 */
package com.landevik.video.module.sayhi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientColorTextView extends AppCompatTextView {
    private Paint paint;
    private LinearGradient gradient;
    private int viewWidth = 0;
    private int defaultColor;
    private int[] gradientColors = {Color.parseColor("#FF8023"), Color.parseColor("#FF2D5A")};


    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        defaultColor = Color.parseColor("#CCFFFFFF");
    }

    /**
     * 获取文字baseLineY值
     */
    public float getTextBaselineY(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float y = getMeasuredHeight() / 2.0F;
        // Centers the text box vertically; for example, height 100, top -40 and bottom 10 give 50
        // + 25 - 10 = 65 as the baseline.
        return y + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width is read on every draw, and the gradient is rebuilt each time, so it follows size
        // changes.
        viewWidth = getMeasuredWidth();
        paint = getPaint();

        String text = getText().toString();
        float textWidth = paint.measureText(text);
        if (this.isSelected()) {
            // Under a shader only the paint's alpha still applies, so opaque black keeps the
            // gradient fully opaque.
            paint.setColor(Color.BLACK);
            gradient = new LinearGradient(0, 0, viewWidth, 0, gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(gradient);
        } else {
            // getPaint returns the view's own paint, so the shader left by a selected draw must be
            // cleared here.
            paint.setShader(null);
            paint.setColor(defaultColor);
        }

        // 绘制文字左下角x和y的坐标，
        canvas.drawText(text, (getMeasuredWidth() / 2 - textWidth / 2), getTextBaselineY(paint), paint);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        invalidate();
    }
}
