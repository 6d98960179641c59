// Stand-in for BaseRecyclerViewAdapterHelper 2.9: maps an item to its view type, and each view
// type to the layout registered for it (see BaseQuickAdapter).
package com.chad.library.adapter.base.util;

import android.util.SparseIntArray;

public abstract class MultiTypeDelegate<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    protected abstract int getItemType(T item);

    public MultiTypeDelegate<T> registerItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
        return this;
    }

    public final int getItemViewType(T item) {
        return getItemType(item);
    }

    /**
     * An unregistered view type gives layout 0 here; BRVAH's delegate returns its not-found value
     * instead.
     */
    public final int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
