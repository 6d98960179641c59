/*
 * Adds one item click listener on top of BaseAdapter and leaves header and footer binding empty.
 */
package com.landevik.video.ui.recycler;

import android.view.View;

public abstract class ItemClickAdapter<T extends ViewTypeItem> extends BaseAdapter<T> {

    public interface OnItemClickListener {

        void onItemClick(View view, int pos, int dataIndex);

    }

    private OnItemClickListener clickListener;

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        clickListener = onItemClickListener;
    }

    @Override
    public void onBindHeader(CachingViewHolder holder, int position) {
    }

    @Override
    public void onBindFooter(CachingViewHolder holder, int position, int footerIndex) {
    }

    @Override
    public void onBindItem(final CachingViewHolder holder, final int position, final int dataIndex, T dataItem) {
        // A handler is attached only if a listener exists at bind time, so rows bound earlier get
        // none until rebound. The field is read again on click, so clearing it silences clicks.
        // The position and dataIndex passed on are those captured at bind time.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    OnItemClickListener listener = clickListener;
                    if (listener != null) {
                        listener.onItemClick(holder.itemView, position, dataIndex);
                    }

                }
            });
        }
    }
}
