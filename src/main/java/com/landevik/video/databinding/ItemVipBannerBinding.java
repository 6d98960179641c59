/*
 * Wraps the item_vip_bannner layout, whose RelativeLayout root must contain a banner image and a
 * title text. bind looks up both and throws a NullPointerException naming the first one missing;
 * only the title is kept as a field.
 */
package com.landevik.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.charming.R;

public final class ItemVipBannerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvVipBannerTitle;

  /**
   * ivVipBannerImg is required by bind but not stored.
   */
  private ItemVipBannerBinding(@NonNull RelativeLayout rootView,
      @Nullable ImageView ivVipBannerImg, @NonNull TextView tvVipBannerTitle) {
    this.rootView = rootView;
    this.tvVipBannerTitle = tvVipBannerTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVipBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVipBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_vip_bannner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVipBannerBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its name.
    String missingId;
    missingId: {
      // The image is checked before the title, so when both are missing the message names
      // ivVipBannerImg.
      missingId = "ivVipBannerImg";
      ImageView ivVipBannerImg = rootView.findViewById(R.id.iv_vip_banner_img);
      if (ivVipBannerImg == null) {
        break missingId;
      }

      missingId = "tvVipBannerTitle";
      TextView tvVipBannerTitle = rootView.findViewById(R.id.tv_vip_banner_title);
      if (tvVipBannerTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a RelativeLayout.
      return new ItemVipBannerBinding((RelativeLayout) rootView, ivVipBannerImg, tvVipBannerTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
