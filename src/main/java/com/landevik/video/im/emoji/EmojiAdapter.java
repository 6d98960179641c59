/*
 * Adapts a list of EmojiBean entries to item_emoji cells in a BaseQuickAdapter, filling the
 * et_emoji view with each emoji's text or, for the id 0 entry, a delete icon background.
 */
package com.landevik.video.im.emoji;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.video.charming.R;

import java.util.List;

public class EmojiAdapter extends BaseQuickAdapter<EmojiBean, BaseViewHolder> {
    public EmojiAdapter(List<EmojiBean> data, int columns, int page) {
        super(R.layout.item_emoji, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, EmojiBean item) {
        // Id 0 marks the delete key, shown as an icon instead of an emoji
        if (item.getId() == 0) {
            helper.setBackgroundRes(R.id.et_emoji, R.drawable.delete_icon);
        } else {
            // getEmoji converts the stored code point into a one- or two-char String.
            helper.setText(R.id.et_emoji, item.getEmoji());
        }

    }
}
