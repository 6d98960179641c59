/*
 * Layers an outlined text pass over a normal TextView draw while keeping its own temporary changes
 * from re-measuring or redrawing the view. onDraw brackets those changes with beginDrawing and
 * endDrawing. In between, the four compound padding getters answer from a snapshot, and the
 * invalidate, postInvalidate and requestLayout overrides return without calling super. The stroke
 * settings come from loadAttributes or setStroke.
 */
package com.landevik.video.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.video.charming.R;

/**
 * Draws its text and compound drawables as a TextView does; once a stroke color is set, draws the
 * text twice more on top, a stroke outline then a fill in the text color, both centred
 * horizontally on the view's baseline.
 */
public class StrokeTextView extends AppCompatTextView
{

    private boolean drawing = false;
    private float strokeWidth;
    /**
     * Null means no stroke pass; it is set only through setStroke, so a view with no stroke_color
     * attribute draws as a plain TextView until setStroke is called.
     */
    private Integer strokeColor;
    private Join strokeJoin;
    private float strokeMiter;
    /**
     * Held in the order left, right, top, bottom, which the padding getters read as indices 0 to
     * 3; it stays null until the first beginDrawing.
     */
    private int[] paddingCache;

    public StrokeTextView(Context context)
    {
        super(context);
        loadAttributes(null);
    }

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    /**
     * Only stores the values; nothing is invalidated here, so the new stroke appears at the next
     * draw.
     */
    public void setStroke(float width, int color, Join join, float miter)
    {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    public void loadAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // Without the stroke color no stroke is configured. Width and miter
            // default to 1 and 10 px, truncated to whole pixels.
            if (typedArray.hasValue(R.styleable.StrokeTextView_stroke_color))
            {
                float width = typedArray.getDimensionPixelSize(R.styleable.StrokeTextView_stroke_width, 1);
                int color = typedArray.getColor(R.styleable.StrokeTextView_stroke_color, Color.BLACK);
                float miter = typedArray.getDimensionPixelSize(R.styleable.StrokeTextView_stroke_miter, 10);
                int strokeJoin = typedArray.getInt(R.styleable.StrokeTextView_stroke_join, 0);
                Join join = Join.MITER;
                // Values other than 0, 1 and 2 keep MITER.
                switch (strokeJoin)
                {
                    case 0:
                    {
                        join = Join.MITER;
                        break;
                    }
                    case 1:
                    {
                        join = Join.BEVEL;
                        break;
                    }
                    case 2:
                    {
                        join = Join.ROUND;
                        break;
                    }
                }
                setStroke(width, color, join, miter);
            }
            typedArray.recycle();
        }
    }

    // Freezes the compound paddings and suppresses invalidation and layout while drawing
    public void beginDrawing()
    {
        this.paddingCache = new int[]{getCompoundPaddingLeft(),
                getCompoundPaddingRight(), getCompoundPaddingTop(),
                getCompoundPaddingBottom()};
        this.drawing = true;
    }

    public void endDrawing()
    {
        this.drawing = false;
    }

    @Override
    public int getCompoundPaddingBottom()
    {
        if (!this.drawing)
        {
            return super.getCompoundPaddingBottom();
        }
        else
        {
            return this.paddingCache[3];
        }
    }

    @Override
    public int getCompoundPaddingLeft()
    {
        if (!this.drawing)
        {
            return super.getCompoundPaddingLeft();
        }
        else
        {
            return this.paddingCache[0];
        }
    }

    @Override
    public int getCompoundPaddingRight()
    {
        if (!this.drawing)
        {
            return super.getCompoundPaddingRight();
        }
        else
        {
            return this.paddingCache[1];
        }
    }

    @Override
    public int getCompoundPaddingTop()
    {
        if (!this.drawing)
        {
            return super.getCompoundPaddingTop();
        }
        else
        {
            return this.paddingCache[2];
        }
    }

    @Override
    public void invalidate()
    {
        if (!this.drawing)
        {
            super.invalidate();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b)
    {
        if (!this.drawing)
        {
            super.invalidate(l, t, r, b);
        }
    }

    @Override
    public void invalidate(Rect r)
    {
        if (!this.drawing)
        {
            super.invalidate(r);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The regular text and compound drawables are drawn first, so the stroke and fill passes
        // land on top of them.
        super.onDraw(canvas);
        // This must come before the drawables are removed and re-added below, because each change
        // would otherwise invalidate and relayout.
        beginDrawing();
        Drawable[] drawables = getCompoundDrawables();
        int textColor = getCurrentTextColor();
        // The drawables are removed for the extra passes and restored below with their intrinsic
        // bounds, which replaces any bounds set on them earlier.
        setCompoundDrawables(null, null, null, null);

        // Clears any shadow from the paint so the two extra passes draw without one.
        setShadowLayer(0, 0, 0, 0);
        setTextColor(textColor);

        if (strokeColor != null)
        {
            // This is the paint TextView itself draws with, so its style and color are changed in
            // place; after the stroke pass they are set back to FILL and the text color.
            TextPaint paint = getPaint();
            paint.setStyle(Style.STROKE);
            paint.setStrokeJoin(this.strokeJoin);
            paint.setStrokeMiter(this.strokeMiter);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            String text = getText().toString();
            // Centred horizontally: a view 200 px wide and text measuring 120 px give x = 40.
            // Horizontal padding and gravity are not applied to x, while y is the view's baseline.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getBaseline(), paint);
            paint.setStyle(Style.FILL);
            paint.setColor(textColor);
            // The fill comes after the stroke because a stroke is centred on the glyph outline.
            // Filling afterwards covers its inner half, leaving about half of strokeWidth visible
            // outside the letters.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, getBaseline(), paint);
        }

        if (drawables != null)
        {
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2],
                    drawables[3]);
        }
        setTextColor(textColor);
        endDrawing();
    }

    @Override
    public void postInvalidate()
    {
        if (!this.drawing)
        {
            super.postInvalidate();
        }
    }

    @Override
    public void postInvalidate(int l, int t, int r, int b)
    {
        if (!this.drawing)
        {
            super.postInvalidate(l, t, r, b);
        }
    }

    @Override
    public void requestLayout()
    {
        if (!this.drawing)
        {
            super.requestLayout();
        }
    }
}
