/*
 * View holder that remembers findViewById results per id, so repeated binds skip the view-tree
 * search.
 */
package com.landevik.video.ui.recycler;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CachingViewHolder extends RecyclerView.ViewHolder {
    // Child views already looked up, keyed by id.
    private final SparseArray<View> views = new SparseArray<>();

    public CachingViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so the caller's type must match the view. A null lookup is stored,
     * but get returns null again, so it is searched on every call.
     */
    public final <T extends View> T findView(int id) {
        View view = this.views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            this.views.put(id, view);
        }

        return (T) view;
    }
}
