/*
 * Generic RecyclerView adapter base that keeps items in an ArrayList and notifies the adapter on
 * each change, leaving view creation and binding to subclasses. Its ItemViewHolder connects click
 * and long-click on the item view to the adapter's listener fields, passing the holder's current
 * adapter position.
 */
package com.landevik.video.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;

    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addItem(T item) {
        // Inserting at index getItemCount() appends; e.g. with 3 items the new one lands at index
        // 3, and once the size is 4, notifyItemInserted(3) is sent.
        items.add(getItemCount(), item);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addItems(List<T> list) {
        items.addAll(list);
        // A full refresh rather than a range insert, so all visible rows rebind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The null guard lets getItemCount return 0 if a subclass sets items to null.
        return items != null ? items.size() : 0;
    }

    public void addItemsToFront(List<T> list) {
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        // Clears, then inserts at the front of the now-empty list, giving exactly the new contents
        // with one notifyDataSetChanged; clear sends no notification of its own.
        items.clear();
        addItemsToFront(list);
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return items.get(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (null != itemLongClickListener) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout
                        // is pending, and that value is passed on as it is.
                        itemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed, so the click listener can
                    // also fire when the touch ends.
                    return false;
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
