/*
 * Banner holder for an image entry. Binding hides the play button and loads the URL into the image
 * view, and a tap opens the image preview at that image.
 */
package com.landevik.video.ui.baby;

import android.view.View;

import com.landevik.video.ui.recycler.ViewTypeItem;
import com.landevik.video.utils.view.ViewVisibility;

import java.util.ArrayList;

public final class BabyImageViewHolder extends BabyMediaViewHolder implements View.OnClickListener {
   private BabyImageUrlItem currentItem;
   private BabyImageAdapter adapter;

   public BabyImageViewHolder(View item) {
      super(item);
      itemView.setOnClickListener(this);
   }

   @Override
   public void bind(BabyImageAdapter adapter, int position) {
      this.adapter = adapter;
      ViewVisibility.hide(this.getPlayButton());
      ViewTypeItem image = adapter.getItems().get(position);
      if (image instanceof BabyImageUrlItem) {
         this.currentItem = (BabyImageUrlItem)image;
         this.getImageView().setImageURI(((BabyImageUrlItem)image).getUrl());
      }

   }

   @Override
   public void onClick(View v) {
      BabyImageUrlItem item = this.currentItem;
      // Stays null until the holder is bound to an image entry, so taps before then do nothing.
      if (item != null) {
         // The index comes from the URL-only list, not the adapter position, because a leading
         // video shifts positions. With duplicate URLs, indexOf returns the first one.
         ArrayList<String> images = this.adapter.getImageUrls();
         ImagePreviewCharmingActivity.Companion.start(this.itemView.getContext(), images, images.indexOf(item.getUrl()));
      }

   }
}
