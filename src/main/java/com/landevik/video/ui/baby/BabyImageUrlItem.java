/*
 * Banner entry holding one image URL; its view type 2 makes BabyImageAdapter bind it with
 * BabyImageViewHolder.
 */
package com.landevik.video.ui.baby;

import com.landevik.video.ui.recycler.ViewTypeItem;

public final class BabyImageUrlItem implements ViewTypeItem {
   private final String url;

   public BabyImageUrlItem(String url) {
      super();
      this.url = url;
   }

   @Override
   public int getViewType() {
      return 2;
   }

   public final String getUrl() {
      return this.url;
   }
}
