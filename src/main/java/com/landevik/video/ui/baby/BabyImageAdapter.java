/*
 * RecyclerView adapter for a horizontal media banner whose list mixes an optional video entry with
 * image-URL entries. Each entry's view type picks its holder, and each holder binds itself by
 * reading this adapter's list. getImageUrls gives image holders the ordered URL list for a
 * full-screen preview. A bitmap can also be kept here and released with recycleBitmap.
 */
package com.landevik.video.ui.baby;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.ui.recycler.ViewTypeItem;
import com.video.charming.R;

import java.util.ArrayList;

public final class BabyImageAdapter extends RecyclerView.Adapter<BabyMediaViewHolder> {
   private final ArrayList<ViewTypeItem> items;
   private Bitmap bitmap;

   public BabyImageAdapter() {
      super();
      this.items = new ArrayList<>();
   }

   public final ArrayList<ViewTypeItem> getItems() {
      return this.items;
   }

   public final Bitmap getBitmap() {
      return this.bitmap;
   }

   public final void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   @Override
   public int getItemViewType(int position) {
      return this.items.get(position).getViewType();
   }

   @Override
   public BabyMediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      BabyMediaViewHolder holder;
      // Type 1 comes from BabyVideoItem. Every other type, including 2 from BabyImageUrlItem, gets
      // the image holder, and both holders inflate the same layout.
      if (viewType == 1) {
         View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_image_item, parent, false);
         holder = new VideoItemHolder(item);
      } else {
         View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.baby_image_item, parent, false);
         holder = new BabyImageViewHolder(item);
      }

      return holder;
   }

   @Override
   public void onBindViewHolder(BabyMediaViewHolder holder, int position) {
      holder.bind(this, position);
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public final ArrayList<String> getImageUrls() {
      ArrayList<String> urls = new ArrayList<>();

      // Only image entries are kept, so a leading video drops out of the indexes: items [video, a,
      // b] give [a, b].
      for (ViewTypeItem item : this.items) {
         if (item instanceof BabyImageUrlItem) {
            urls.add(((BabyImageUrlItem) item).getUrl());
         }
      }

      return urls;
   }

   public final void recycleBitmap() {
      Bitmap bitmap = this.bitmap;

      if (bitmap != null) {
         // Only an immutable bitmap is recycled, and the field still holds it afterwards.
         if (!bitmap.isMutable()) {
            bitmap.recycle();
         }
      }

   }
}
