/*
 * Wraps the activity_main layout so callers reach its tab views through fields instead of repeated
 * lookups. Both inflate overloads end in bind, which looks up every required child by id in a
 * fixed order and throws a NullPointerException naming the first one absent. An instance is built
 * only when all are found. The tab icons, tab labels and message count text are kept as fields,
 * while the flyout container, the bottom view and the four tab containers are only checked for
 * presence.
 */
package com.landevik.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.landevik.video.ui.widget.WindowInsetsFrameLayout;
import com.video.charming.R;

public final class ActivityMainBinding {
  /**
   * Root of the inflated layout; bind casts it to ConstraintLayout, so a layout whose root is
   * another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ImageView imvTabBaby;

  @Nullable
  public final ImageView imvTabFeed;

  @Nullable
  public final ImageView imvTabMsg;

  @Nullable
  public final ImageView imvTabMy;

  @Nullable
  public final TextView messageTotalCountTxt;

  @Nullable
  public final TextView tvTabBaby;

  @Nullable
  public final TextView tvTabFeed;

  @Nullable
  public final TextView tvTabMsg;

  @Nullable
  public final TextView tvTabMy;

  /**
   * Receives every view that bind found but stores only the icon, label and count fields;
   * flyoutContainer, ivBottom and the four llayoutTab parameters are dropped here.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull WindowInsetsFrameLayout flyoutContainer, @Nullable ImageView imvTabBaby,
      @Nullable ImageView imvTabFeed, @Nullable ImageView imvTabMsg, @Nullable ImageView imvTabMy,
      @Nullable View ivBottom, @Nullable LinearLayout llayoutTabBaby,
      @Nullable LinearLayout llayoutTabFeed, @Nullable LinearLayout llayoutTabMsg,
      @Nullable LinearLayout llayoutTabMy, @Nullable TextView messageTotalCountTxt,
      @Nullable TextView tvTabBaby, @Nullable TextView tvTabFeed, @Nullable TextView tvTabMsg,
      @Nullable TextView tvTabMy) {
    this.rootView = rootView;
    this.imvTabBaby = imvTabBaby;
    this.imvTabFeed = imvTabFeed;
    this.imvTabMsg = imvTabMsg;
    this.imvTabMy = imvTabMy;
    this.messageTotalCountTxt = messageTotalCountTxt;
    this.tvTabBaby = tvTabBaby;
    this.tvTabFeed = tvTabFeed;
    this.tvTabMsg = tvTabMsg;
    this.tvTabMy = tvTabMy;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the result is not attached and the root's XML layout params are not
    // resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, because the inflater would
    // otherwise return the parent instead of the layout root; addView below does the attaching so
    // bind still receives the root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its name.
    String missingId;
    // Every failed lookup breaks out of this labeled block with missingId holding its name; a full
    // pass returns from inside the block, so the throw after it runs only on a miss.
    missingId: {
      missingId = "flyoutContainer";
      WindowInsetsFrameLayout flyoutContainer = rootView.findViewById(R.id.flyout_container);
      if (flyoutContainer == null) {
        break missingId;
      }

      missingId = "imvTabBaby";
      ImageView imvTabBaby = rootView.findViewById(R.id.imv_tab_baby);
      if (imvTabBaby == null) {
        break missingId;
      }

      missingId = "imvTabFeed";
      ImageView imvTabFeed = rootView.findViewById(R.id.imv_tab_feed);
      if (imvTabFeed == null) {
        break missingId;
      }

      missingId = "imvTabMsg";
      ImageView imvTabMsg = rootView.findViewById(R.id.imv_tab_msg);
      if (imvTabMsg == null) {
        break missingId;
      }

      missingId = "imvTabMy";
      ImageView imvTabMy = rootView.findViewById(R.id.imv_tab_my);
      if (imvTabMy == null) {
        break missingId;
      }

      missingId = "ivBottom";
      View ivBottom = rootView.findViewById(R.id.iv_bottom);
      if (ivBottom == null) {
        break missingId;
      }

      missingId = "llayoutTabBaby";
      LinearLayout llayoutTabBaby = rootView.findViewById(R.id.llayout_tab_baby);
      if (llayoutTabBaby == null) {
        break missingId;
      }

      missingId = "llayoutTabFeed";
      LinearLayout llayoutTabFeed = rootView.findViewById(R.id.llayout_tab_feed);
      if (llayoutTabFeed == null) {
        break missingId;
      }

      missingId = "llayoutTabMsg";
      LinearLayout llayoutTabMsg = rootView.findViewById(R.id.llayout_tab_msg);
      if (llayoutTabMsg == null) {
        break missingId;
      }

      missingId = "llayoutTabMy";
      LinearLayout llayoutTabMy = rootView.findViewById(R.id.llayout_tab_my);
      if (llayoutTabMy == null) {
        break missingId;
      }

      missingId = "messageTotalCountTxt";
      TextView messageTotalCountTxt = rootView.findViewById(R.id.message_total_count_txt);
      if (messageTotalCountTxt == null) {
        break missingId;
      }

      missingId = "tvTabBaby";
      TextView tvTabBaby = rootView.findViewById(R.id.tv_tab_baby);
      if (tvTabBaby == null) {
        break missingId;
      }

      missingId = "tvTabFeed";
      TextView tvTabFeed = rootView.findViewById(R.id.tv_tab_feed);
      if (tvTabFeed == null) {
        break missingId;
      }

      missingId = "tvTabMsg";
      TextView tvTabMsg = rootView.findViewById(R.id.tv_tab_msg);
      if (tvTabMsg == null) {
        break missingId;
      }

      missingId = "tvTabMy";
      TextView tvTabMy = rootView.findViewById(R.id.tv_tab_my);
      if (tvTabMy == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, flyoutContainer, imvTabBaby,
          imvTabFeed, imvTabMsg, imvTabMy, ivBottom, llayoutTabBaby, llayoutTabFeed, llayoutTabMsg,
          llayoutTabMy, messageTotalCountTxt, tvTabBaby, tvTabFeed, tvTabMsg, tvTabMy);
    }
    // For example, with imv_tab_msg absent, the checks for flyoutContainer, imvTabBaby and
    // imvTabFeed pass, the later views are never looked up, and the message ends in imvTabMsg.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
