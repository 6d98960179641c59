/*
 * A FrameLayout that builds its own ViewPager and feeds it through an inner PagesAdapter, which
 * asks the caller's BannerAdapter to create and bind one view per item. The banner posts itself as
 * a Runnable on its own message queue. Each run turns one page, wrapping from the last to the
 * first, and posts the next run. The started flag decides whether resume posts at all, and
 * detaching from the window removes any pending run.
 */
package com.landevik.video.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of items that turn by themselves every few seconds, wrapping to the first after the last.
 * start() begins turning; pause() and resume() follow the host's lifecycle.
 */
public class Banner extends FrameLayout implements Runnable {
    private static final long INTERVAL = 3000L;

    private final ViewPager pager;
    private final List<Object> items = new ArrayList<>();
    private BannerAdapter<Object> adapter;
    /**
     * Set by start and never cleared, so resume after pause posts again.
     */
    private boolean started;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // If the private field cannot be set, the exception is swallowed and ViewPager's own
        // scroller stays.
        try {
            // Slower page turns than ViewPager's own.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(pager, new DurationScroller(context));
        } catch (Exception ignored) {
        }
        pager.setAdapter(new PagesAdapter());
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public <T> void setAdapter(BannerAdapter<T> adapter) {
        this.adapter = (BannerAdapter<Object>) adapter;
        // Pages count as zero until an adapter is set, so this notify is what first lets them be
        // built.
        pager.getAdapter().notifyDataSetChanged();
    }

    public <T> void setData(List<T> data) {
        items.clear();
        // The list is copied, so later changes to data don't reach the banner until setData runs
        // again.
        items.addAll(data);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
    }

    public void start() {
        started = true;
        resume();
    }

    public void pause() {
        removeCallbacks(this);
    }

    public void resume() {
        // Removing first keeps at most one run pending.
        removeCallbacks(this);
        if (started) {
            postDelayed(this, INTERVAL);
        }
    }

    @Override
    public void run() {
        if (items.size() > 1) {
            // With 3 items, page 2 goes to 0. With one item or none the page stays put, but the
            // loop still reposts.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
        }
        postDelayed(this, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The started flag stays set, so resume after reattaching starts the loop again.
        removeCallbacks(this);
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Zero without an adapter, so instantiateItem never calls a null adapter.
            return adapter == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = adapter.createView(getContext());
            adapter.bindItem(getContext(), items.get(position), view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so new data or a
            // new adapter shows at once.
            return POSITION_NONE;
        }
    }
}
