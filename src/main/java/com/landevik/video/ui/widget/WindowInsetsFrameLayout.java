/*
 * A FrameLayout that passes window insets to all its children and asks for a new inset pass
 * whenever a child is added.
 */
package com.landevik.video.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class WindowInsetsFrameLayout extends FrameLayout
{
    public WindowInsetsFrameLayout(Context context)
    {
        this(context, null);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // A child added after the last dispatch would otherwise get no insets until the system
        // sends new ones; requesting again re-runs onApplyWindowInsets for all children.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(View parent, View child)
            {
                requestApplyInsets();
            }

            @Override
            public void onChildViewRemoved(View parent, View child)
            {

            }
        });
    }

    // Passes the same insets on to every child instead of letting the first one consume them
    @TargetApi(20)
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        int childSize = getChildCount();
        if (childSize > 0)
        {
            for (int i = 0; i < childSize; i++)
            {
                // dispatchApplyWindowInsets exists from API 20, the level named by TargetApi
                // above.
                getChildAt(i).dispatchApplyWindowInsets(insets);
            }
        }
        // The incoming insets are returned as received, whatever the children did with them.
        return insets;
    }

}
