/*
 * Binds one page of gift items into equal square cells, each a quarter of the screen width. Items
 * with a nonzero code get the full gift layout and all others get an empty placeholder layout. A
 * tap on a gift cell goes to the base adapter's item click listener unless that gift is already
 * selected. Selection clearing is handed to GiftBoxData.
 */
package com.landevik.video.ui.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.ui.BaseRecyclerAdapter;
import com.landevik.video.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

@SuppressWarnings({"unchecked", "SameParameterValue"})
public class GiftBoxAdapter
        extends BaseRecyclerAdapter<GiftListResponse.GiftItem> {

    private boolean showTimeTag;
    // Built once and shared by every holder, so all cells, placeholders included, get the same
    // size.
    private RelativeLayout.LayoutParams itemLayoutParams;

    public GiftBoxAdapter(Context context, boolean showTimeTag) {
        super(context);
        this.showTimeTag = showTimeTag;
        itemLayoutParams = createItemLayoutParams();
    }

    private boolean isItemSelected(int position) {
        GiftListResponse.GiftItem bean = getItem(position);
        return bean.selected;
    }

    private RelativeLayout.LayoutParams createItemLayoutParams() {
        // A quarter of the screen width, matching the four-column grid: on a 1080 px wide screen
        // each cell is 270 by 270 px.
        int width = (int) (ScreenUtil.getScreenWidth(context) / 4f);
        return new RelativeLayout.LayoutParams(
                width, width);
    }

    @Override
    public int getItemViewType(int position) {
        // An item with code 0 is drawn with the placeholder layout; any other code is drawn as a
        // real gift.
        if (items.get(position).code != 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new GiftItemHolder(
                        inflater.inflate(R.layout.item_gift_box, parent, false));
            default:
                return new GiftPlaceholderHolder(
                        inflater.inflate(R.layout.item_gift_box_empty, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder cells need no binding, so only type 1 rows are filled.
        if (getItemViewType(position) == 1) {
            GiftItemHolder itemHolder = (GiftItemHolder) holder;
            GiftListResponse.GiftItem bean = items.get(position);
            itemHolder.nameView.setText(bean.name);
            itemHolder.priceView.setText(String.valueOf(bean.price));
            // Copies the item's selected flag onto the cell's view state on every bind, so
            // refreshing the adapter is enough to move the highlight.
            itemHolder.itemView.setSelected(bean.selected);
            itemHolder.comboIconView
                    .setImageResource(R.mipmap.item_gift_box_combo);
            itemHolder.iconView.setImageURI(bean.icon);
            if (showTimeTag) {
                itemHolder.timeLayout.setVisibility(View.GONE);
            } else {
                itemHolder.timeLayout.setVisibility(View.GONE);
            }
        }
    }

    public void clearSelection() {
        // Delegates to GiftBoxData instead of changing this adapter's items.
        GiftBoxData.clearSelection();
    }

    private class GiftPlaceholderHolder
            extends RecyclerView.ViewHolder {
        public GiftPlaceholderHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(itemLayoutParams);
        }
    }

    private class GiftItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private final SimpleDraweeView iconView;
        private final TextView nameView;
        private final TextView priceView;
        private final ImageView comboIconView;
        private final FrameLayout timeLayout;

        public GiftItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_gift_box_icon);
            nameView = itemView.findViewById(R.id.item_gift_box_name);
            priceView = itemView.findViewById(R.id.item_gift_box_price);
            comboIconView = itemView.findViewById(R.id.item_gift_box_combo);
            timeLayout = itemView.findViewById(R.id.item_gitbox_timeviewlayout);
            itemView.setLayoutParams(itemLayoutParams);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps when no listener is set or the gift is already selected, so tapping the
            // chosen gift again neither resets the combo state nor notifies the page.
            if ((itemClickListener == null)
                    || (isItemSelected(getAdapterPosition()))) {
                return;
            }
            itemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
