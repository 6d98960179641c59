/*
 * Draws a row of dots for the items of a RecyclerView and highlights the one at the first visible
 * position. bindRecyclerView reads the item count from the adapter and listens for data changes
 * and for scrolling to stop, updating itemCount and currentPosition. Those two fields drive both
 * onMeasure, which sizes the view to fit the dots exactly, and onDraw. If the RecyclerView has no
 * adapter yet, no data observer is registered, and the count is picked up only when scrolling next
 * stops.
 */
package com.landevik.video.ui.baby

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landevik.video.ui.widget.banner.Banner

class ViewPagerIndicator : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var currentPosition = 0

    private var itemCount = 0

    private val circleDiameter = Banner.dpToPx(context, 11f)

    private val circleSpacing = Banner.dpToPx(context, 8f)

    private val radius = (circleDiameter / 2).toFloat()

    /**
     * Index 0 (translucent white) paints ordinary dots; index 1 (opaque white) paints the current
     * one.
     */
    private val colors = intArrayOf(Color.parseColor("#8dFFFFFF"), Color.parseColor("#FFFFFF"))

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    fun bindRecyclerView(recyclerView: RecyclerView) {
        itemCount = recyclerView.adapter?.itemCount ?: 0
        recyclerView.adapter?.apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {

                override fun onChanged() {
                    // Only whole data-set changes are observed here; other count changes reach
                    // itemCount only when scrolling next stops.
                    this@ViewPagerIndicator.itemCount = getItemCount()
                    requestLayout()
                }
            })
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The current dot moves only after scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    itemCount = recyclerView.adapter?.itemCount ?: 0
                    // The cast needs a LinearLayoutManager; if no item is visible the result is -1
                    // and no dot is highlighted.
                    currentPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // Width depends on itemCount, so a re-measure is requested; the current dot
                    // is redrawn even when the size stays the same.
                    requestLayout()
                    invalidate()
                }
            }
        })
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        if (itemCount <= 0) {
            return
        }
        val circleY = measuredHeight / 2f
        // currentX tracks the left edge of the next dot; each circle's center sits one radius to
        // the right of it.
        var currentX = 0
        for (i in 0 until itemCount) {
            if (i == currentPosition) {
                paint.color = colors[1]
            } else {
                paint.color = colors[0]
            }
            if (i != 0) {
                currentX += circleSpacing
            }
            canvas.drawCircle(currentX.toFloat() + radius, circleY, radius, paint)
            currentX += circleDiameter
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (itemCount > 0) {
            if (itemCount > 1) {
                // For example, if the diameter converts to 22 px and the spacing to 16 px, three
                // items give 2 * 16 + 3 * 22 = 98 px wide and 22 px high.
                setMeasuredDimension(
                    (itemCount - 1) * circleSpacing + itemCount * circleDiameter,
                    circleDiameter
                )
            } else {
                setMeasuredDimension(circleDiameter, circleDiameter)
            }
        } else {
            // With no items the view keeps the default measurement, and onDraw draws nothing.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
