package com.landevik.video.im.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.landevik.video.network.response.GiftListResponse;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

import e.b.a.c.a.a;
import e.b.a.c.a.b_2;

import java.util.List;

/**
 * Each created cell is forced to the itemHeight passed in, overriding the layout's own height.
 */
public class GiftListAdapter extends a<GiftListResponse.GiftItem, b_2> {


    private int itemHeight;

    public GiftListAdapter(List<GiftListResponse.GiftItem> data,
                           int itemHeight, int topSpace, int bottomSpace) {
        super(R.layout.item_gift, data);
        this.itemHeight = itemHeight;
    }

    @Override
    protected void a(b_2 holder, final GiftListResponse.GiftItem giftItem) {

        // The price is shown as its plain string value, with no formatting.
        holder.a(R.id.gift_txt, String.valueOf(giftItem.price));

        View view = holder.itemView.findViewById(R.id.gift_img);

        ((SimpleDraweeView) view).setImageURI(giftItem.icon);

    }

    @Override
    protected b_2 c(ViewGroup parent, int viewType) {
        View view = a(viewType, parent);
        view.getLayoutParams().height = itemHeight;
        b_2 holder = b(view);
        return holder;
    }
}
