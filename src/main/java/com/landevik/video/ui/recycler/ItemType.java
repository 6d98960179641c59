/*
 * Pairs a view-type key with the layout resource inflated for it; both stay at -1 until set.
 */
package com.landevik.video.ui.recycler;

/**
 * The type which an adapter uses.
 */
public final class ItemType {

    private int viewType = -1;
    private int layoutRes = -1;

    public final int getLayoutRes() {
        return layoutRes;
    }

    public final void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public final int getViewType() {
        return viewType;
    }

    public final void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
