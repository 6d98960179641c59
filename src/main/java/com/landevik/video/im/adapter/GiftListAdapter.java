/*
 * Adapter for gift items; each row shows the item's price as text and its icon image. Every row's
 * height is set to the value passed to the constructor, whatever height the layout declares.
 */
package com.landevik.video.im.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.landevik.video.network.response.GiftListResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class GiftListAdapter extends BaseQuickAdapter<GiftListResponse.GiftItem, BaseViewHolder> {


    private int itemHeight;

    public GiftListAdapter(List<GiftListResponse.GiftItem> data,
                           int itemHeight, int topSpace, int bottomSpace) {
        super(R.layout.item_gift, data);
        this.itemHeight = itemHeight;
    }

    @Override
    protected void convert(BaseViewHolder holder, final GiftListResponse.GiftItem giftItem) {

        holder.setText(R.id.gift_txt, String.valueOf(giftItem.price));

        SimpleDraweeView view = holder.itemView.findViewById(R.id.gift_img);

        view.setImageURI(giftItem.icon);

    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = getItemView(viewType, parent);
        view.getLayoutParams().height = itemHeight;
        return createBaseViewHolder(view);
    }
}
