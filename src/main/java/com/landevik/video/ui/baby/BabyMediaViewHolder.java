/*
 * Base holder for banner entries that looks up the shared image view and play button once from the
 * item layout. Each subclass fills them in bind, using the adapter's list and the position.
 */
package com.landevik.video.ui.baby;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

public abstract class BabyMediaViewHolder extends RecyclerView.ViewHolder {
   private final SimpleDraweeView imageView;
   private final View playButton;

   public BabyMediaViewHolder(View item) {
      super(item);
      this.imageView = item.findViewById(R.id.image_item);
      this.playButton = item.findViewById(R.id.play_btn);
   }

   protected final SimpleDraweeView getImageView() {
      return this.imageView;
   }

   protected final View getPlayButton() {
      return this.playButton;
   }

   public abstract void bind(BabyImageAdapter adapter, int position);
}
