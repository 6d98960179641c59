/*
 * Generic RecyclerView adapter that lays out header slots first, then data items, then footer
 * slots. Each row is inflated from the layout registered for its view type and wrapped in a
 * CachingViewHolder. Subclasses register their types first, then bind headers, footers and items
 * through the abstract hooks.
 */
package com.landevik.video.ui.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T extends ViewTypeItem> extends RecyclerView.Adapter<CachingViewHolder> {

    private final List<T> dataList = new ArrayList<>();
    /**
     * Maps each view type to its ItemType; registering the same view type again replaces the
     * earlier entry.
     */
    private final SparseArray<ItemType> itemTypes = new SparseArray<>();

    private List<ItemType> headerItems = new ArrayList<>();
    private List<ItemType> footerItems = new ArrayList<>();

    protected final void registerItemType(ItemType adapterItemType) {
        this.itemTypes.put(adapterItemType.getViewType(), adapterItemType);
    }

    public abstract void onBindHeader(CachingViewHolder holder, int position);

    public abstract void onBindFooter(CachingViewHolder holder, int position, int footerIndex);

    public void addItems(List<T> list) {
        this.dataList.addAll(list);
        this.notifyDataSetChanged();
    }

    public void replaceItems(List<T> list) {
        this.dataList.clear();
        this.addItems(list);
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 5 items and 1 footer give 8 rows.
        return dataList.size() + getHeaderCount() + getFooterCount();
    }

    private final boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    private final boolean isFooter(int position) {
        // Continuing that example, positions 0 and 1 are headers, position 4 is data index 2, and
        // position 7 is a footer with footerIndex 0.
        return position >= dataList.size() + getHeaderCount();
    }

    private final int footerIndex(int position) {
        return position - dataList.size() - getHeaderCount();
    }

    private final int dataIndex(int position) {
        return position - getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return headerItems.get(position).getViewType();
        } else if (isFooter(position)) {
            return footerItems.get(footerIndex(position)).getViewType();
        } else {
            return dataList.get(dataIndex(position)).getViewType();
        }
    }

    @Override
    public CachingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type the rows report must be registered before binding, or the lookup returns
        // null and inflation fails.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemTypes.get(viewType).getLayoutRes(), parent, false);
        return new CachingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CachingViewHolder holder, int position) {
        if (isHeader(position)) {
            onBindHeader(holder, position);
        } else if (isFooter(position)) {
            onBindFooter(holder, position, footerIndex(position));
        } else {
            // onBindItem always runs before onItemBound for the same row, and both receive the
            // same data index and item.
            onBindItem(holder, position, dataIndex(position), dataList.get(dataIndex(position)));
            onItemBound(holder, position, dataIndex(position), dataList.get(dataIndex(position)));
        }
    }

    /**
     * Takes a data index, not an adapter position, and returns null when that index is out of
     * range.
     */
    public final T getItem(int position) {
        if (position >= 0 && position < dataList.size()) {
            return this.dataList.get(position);
        }
        return null;
    }

    public abstract void onBindItem(CachingViewHolder holder, int position, int dataindex, T dataItem);

    public abstract void onItemBound(CachingViewHolder holder, int position, int dataindex, T dataItem);

    /**
     * Registers the layout under view type 0, so it serves items whose getViewType returns 0.
     */
    public final void registerLayoutType(int layoutId) {
        ItemType itemType = new ItemType();
        itemType.setViewType(0);
        itemType.setLayoutRes(layoutId);
        registerItemType(itemType);
    }

    /**
     * Returns the live backing list; changes made through it are not followed by any notify call.
     */
    public final List<T> getItems() {
        return dataList;
    }

    public final int getFooterCount() {
        return this.footerItems.size();
    }

    public final int getHeaderCount() {
        return this.headerItems.size();
    }
}
