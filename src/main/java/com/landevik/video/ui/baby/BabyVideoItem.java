/*
 * Banner entry holding a video URL; its view type 1 makes BabyImageAdapter create a
 * VideoItemHolder for it.
 */
package com.landevik.video.ui.baby;

import com.landevik.video.ui.recycler.ViewTypeItem;

public final class BabyVideoItem implements ViewTypeItem {
   private final String videoUrl;

   public BabyVideoItem(String videoUrl) {
      super();
      this.videoUrl = videoUrl;
   }

   @Override
   public int getViewType() {
      return 1;
   }

   public final String getVideoUrl() {
      return this.videoUrl;
   }
}
