/*
 * Draws one small dot per ViewPager page and keeps the dot of the current page in the selected
 * state. Dot size, spacing and drawable come from the ShapeIndicator attributes, with fallbacks
 * when they are absent. bindViewPager updates the dots as pages change, and selectItem sets the
 * selection directly.
 */
package com.landevik.video.ui.gift;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.video.charming.R;

/**
 * Indicator view for ViewPager like UI component
 */
public class IndicatorLayout extends LinearLayout {
    private Drawable indicatorDrawable;
    private LinearLayout.LayoutParams itemParams;

    /**
     * Pixel values used when the layout gives no size or margin attribute.
     */
    private int itemSize = 10;
    private int itemMargin = 10;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fallback passed to getDimension: half the default itemSize taken as dp, which is 5 dp.
        int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                itemSize / 2, getResources().getDisplayMetrics());
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShapeIndicator);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            // Attributes are matched by their position in R.styleable.ShapeIndicator: 0
            // drawable, 1 margin, 2 size.
            switch (attr) {
                case R.styleable.ShapeIndicator_indicator_drawable:
                    // indicator drawable
                    indicatorDrawable = typedArray.getDrawable(attr);
                    break;
                case R.styleable.ShapeIndicator_indicator_margin:
                    // indicator margin
                    itemMargin = (int) typedArray.getDimension(attr, defaultSize);
                    break;
                case R.styleable.ShapeIndicator_indicator_size:
                    // indicator size
                    itemSize = (int) typedArray.getDimension(attr, defaultSize);
                    break;
            }
        }
        typedArray.recycle();

        if (indicatorDrawable == null) {
            // Without an indicator_drawable attribute, the dots use the selector_indicator
            // drawable.
            indicatorDrawable = getContext().getResources().getDrawable(R.drawable.selector_indicator);
        }
        itemParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        // The gap follows the layout's orientation: it goes below each dot when vertical and to
        // the right of each dot when horizontal.
        if (getOrientation() == VERTICAL) {
            itemParams.bottomMargin = itemMargin;
        } else {
            itemParams.rightMargin = itemMargin;
        }
    }

    public IndicatorLayout setItemCount(int count) {
        removeAllViews();
        // A single page gets no dots at all, and a count of zero also leaves the layout empty.
        if (count == 1) {
            return this;
        }

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            // clone a state drawable
            imageView.setBackground(indicatorDrawable.getConstantState().newDrawable());
            imageView.setClickable(true);
            // Every dot shares the same LayoutParams, so all dots have the same size and gap.
            addView(imageView, itemParams);
        }
        return this;
    }

    /**
     * bind view pager
     *
     * @param pager view pager
     */
    public void bindViewPager(ViewPager pager) {
        if (pager == null) {
            throw new IllegalStateException("ViewPager must not be null.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
                // ignore
            }

            @Override
            public void onPageSelected(int position) {
                // Only a settled page selection updates the dots; scroll offsets are ignored.
                setSelectedState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public IndicatorLayout selectItem(int index) {
        setSelectedState(index);
        return this;
    }

    private void setSelectedState(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // An index in range selects exactly one dot; an index outside 0 to count minus 1
            // leaves every dot unselected.
            child.setSelected(i == index);
        }
    }
}
