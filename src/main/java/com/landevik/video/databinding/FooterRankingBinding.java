/*
 * Wraps the footer_ranking layout, whose root is the only view kept. bind checks that the root is
 * non-null and casts it to LinearLayout, and inflate inflates unattached, optionally adds the root
 * to the parent, then binds.
 */
package com.landevik.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.charming.R;

public final class FooterRankingBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterRankingBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterRankingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.footer_ranking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FooterRankingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new FooterRankingBinding((LinearLayout) rootView);
  }
}
