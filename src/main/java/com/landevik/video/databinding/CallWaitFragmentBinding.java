/*
 * Wraps the call_wait_fragment layout, exposing the accept and reject controls, peer details,
 * balance texts, calling background image and video, overlay and wave view as fields. inflate
 * always inflates unattached, optionally adds the root to the parent, and hands it to bind. bind
 * requires 24 child views, looked up in a fixed order, and throws a NullPointerException naming
 * the first that is missing. The constructor then keeps 19 of them; gline_top, group_balance,
 * tv_exchcall_tip, tv_total and tv_total_tip are required but not stored.
 */
package com.landevik.video.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.landevik.video.ui.videochat.CallWaveView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

public final class CallWaitFragmentBinding {
  /**
   * Root of the layout, cast to ConstraintLayout in bind; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ImageView imvCallAccept;

  @Nullable
  public final ImageView imvCallReject;

  @Nullable
  public final LinearLayout layoutCountry;

  /**
   * This Guideline is kept as a field, while the other Guideline, gline_top, is only checked for
   * presence.
   */
  @Nullable
  public final Guideline lineCenterHorizontal;

  /**
   * The three SimpleDraweeView fields are Fresco image views, found under the ids sdv_bg_calling,
   * sdv_peer_icon and sdview_country.
   */
  @Nullable
  public final SimpleDraweeView sdvBgCalling;

  @Nullable
  public final SimpleDraweeView sdvPeerIcon;

  @Nullable
  public final SimpleDraweeView sdviewCountry;

  @Nullable
  public final TextView tvAge;

  @Nullable
  public final TextView tvBalance;

  @Nullable
  public final TextView tvBalanceTip;

  @Nullable
  public final TextView tvCallAccept;

  @Nullable
  public final TextView tvCallReject;

  @Nullable
  public final TextView tvCallTip;

  @Nullable
  public final TextView tvCountry;

  @Nullable
  public final TextView tvFreecallTip;

  @Nullable
  public final TextView tvName;

  /**
   * A TextureView, unlike the other views here, found under video_bg_calling.
   */
  @Nullable
  public final TextureView videoBgCalling;

  @Nullable
  public final View videoOverlay;

  @Nullable
  public final CallWaveView waveView;

  /**
   * Parameters mix camelCase and snake_case names; their order must match the argument list in
   * bind exactly, since many neighbours share a type and a swap would still compile.
   */
  private CallWaitFragmentBinding(@NonNull ConstraintLayout rootView, @Nullable Guideline gline_top,
      @Nullable Group group_balance, @Nullable ImageView imvCallAccept,
      @Nullable ImageView imvCallReject, @Nullable LinearLayout layoutCountry,
      @Nullable Guideline lineCenterHorizontal, @Nullable SimpleDraweeView sdvBgCalling,
      @Nullable SimpleDraweeView sdvPeerIcon, @Nullable SimpleDraweeView sdviewCountry,
      @Nullable TextView tvAge, @Nullable TextView tvBalance, @Nullable TextView tvBalanceTip,
      @Nullable TextView tvCallAccept, @Nullable TextView tvCallReject,
      @Nullable TextView tvCallTip, @Nullable TextView tv_country,
      @Nullable TextView tv_exchcall_tip, @Nullable TextView tv_freecall_tip,
      @Nullable TextView tv_name, @Nullable TextView tv_total, @Nullable TextView tv_total_tip,
      @Nullable TextureView videoBgCalling, @Nullable View videoOverlay,
      @Nullable CallWaveView waveView) {
    this.rootView = rootView;
    this.imvCallAccept = imvCallAccept;
    this.imvCallReject = imvCallReject;
    this.layoutCountry = layoutCountry;
    this.lineCenterHorizontal = lineCenterHorizontal;
    this.sdvBgCalling = sdvBgCalling;
    this.sdvPeerIcon = sdvPeerIcon;
    this.sdviewCountry = sdviewCountry;
    this.tvAge = tvAge;
    this.tvBalance = tvBalance;
    this.tvBalanceTip = tvBalanceTip;
    this.tvCallAccept = tvCallAccept;
    this.tvCallReject = tvCallReject;
    this.tvCallTip = tvCallTip;
    // The snake_case parameters tv_country, tv_freecall_tip and tv_name are stored in the
    // camelCase fields tvCountry, tvFreecallTip and tvName.
    this.tvCountry = tv_country;
    this.tvFreecallTip = tv_freecall_tip;
    this.tvName = tv_name;
    this.videoBgCalling = videoBgCalling;
    this.videoOverlay = videoOverlay;
    this.waveView = waveView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallWaitFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches manually, so bind receives the layout root rather than the
    // parent; a null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.call_wait_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallWaitFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its name.
    String missingId;
    // Each miss breaks out of this labeled block; success returns from inside it, so the throw
    // below is reached only when a lookup returns null.
    missingId: {
      // The reported name is the camelCase form, here glineTop, not the snake_case local or the
      // XML id gline_top.
      missingId = "glineTop";
      Guideline gline_top = rootView.findViewById(R.id.gline_top);
      if (gline_top == null) {
        break missingId;
      }

      missingId = "groupBalance";
      Group group_balance = rootView.findViewById(R.id.group_balance);
      if (group_balance == null) {
        break missingId;
      }

      missingId = "imvCallAccept";
      ImageView imvCallAccept = rootView.findViewById(R.id.imv_call_accept);
      if (imvCallAccept == null) {
        break missingId;
      }

      missingId = "imvCallReject";
      ImageView imvCallReject = rootView.findViewById(R.id.imv_call_reject);
      if (imvCallReject == null) {
        break missingId;
      }

      missingId = "layoutCountry";
      LinearLayout layoutCountry = rootView.findViewById(R.id.layout_country);
      if (layoutCountry == null) {
        break missingId;
      }

      missingId = "lineCenterHorizontal";
      Guideline lineCenterHorizontal = rootView.findViewById(R.id.line_center_horizontal);
      if (lineCenterHorizontal == null) {
        break missingId;
      }

      missingId = "sdvBgCalling";
      SimpleDraweeView sdvBgCalling = rootView.findViewById(R.id.sdv_bg_calling);
      if (sdvBgCalling == null) {
        break missingId;
      }

      missingId = "sdvPeerIcon";
      SimpleDraweeView sdvPeerIcon = rootView.findViewById(R.id.sdv_peer_icon);
      if (sdvPeerIcon == null) {
        break missingId;
      }

      missingId = "sdviewCountry";
      SimpleDraweeView sdviewCountry = rootView.findViewById(R.id.sdview_country);
      if (sdviewCountry == null) {
        break missingId;
      }

      missingId = "tvAge";
      TextView tvAge = rootView.findViewById(R.id.tv_age);
      if (tvAge == null) {
        break missingId;
      }

      missingId = "tvBalance";
      TextView tvBalance = rootView.findViewById(R.id.tv_balance);
      if (tvBalance == null) {
        break missingId;
      }

      missingId = "tvBalanceTip";
      TextView tvBalanceTip = rootView.findViewById(R.id.tv_balance_tip);
      if (tvBalanceTip == null) {
        break missingId;
      }

      missingId = "tvCallAccept";
      TextView tvCallAccept = rootView.findViewById(R.id.tv_call_accept);
      if (tvCallAccept == null) {
        break missingId;
      }

      missingId = "tvCallReject";
      TextView tvCallReject = rootView.findViewById(R.id.tv_call_reject);
      if (tvCallReject == null) {
        break missingId;
      }

      missingId = "tvCallTip";
      TextView tvCallTip = rootView.findViewById(R.id.tv_call_tip);
      if (tvCallTip == null) {
        break missingId;
      }

      missingId = "tvCountry";
      TextView tv_country = rootView.findViewById(R.id.tv_country);
      if (tv_country == null) {
        break missingId;
      }

      // tv_exchcall_tip must exist in the layout for bind to succeed, even though no field keeps
      // it.
      missingId = "tvExchcallTip";
      TextView tv_exchcall_tip = rootView.findViewById(R.id.tv_exchcall_tip);
      if (tv_exchcall_tip == null) {
        break missingId;
      }

      missingId = "tvFreecallTip";
      TextView tv_freecall_tip = rootView.findViewById(R.id.tv_freecall_tip);
      if (tv_freecall_tip == null) {
        break missingId;
      }

      missingId = "tvName";
      TextView tv_name = rootView.findViewById(R.id.tv_name);
      if (tv_name == null) {
        break missingId;
      }

      missingId = "tvTotal";
      TextView tv_total = rootView.findViewById(R.id.tv_total);
      if (tv_total == null) {
        break missingId;
      }

      missingId = "tvTotalTip";
      TextView tv_total_tip = rootView.findViewById(R.id.tv_total_tip);
      if (tv_total_tip == null) {
        break missingId;
      }

      missingId = "videoBgCalling";
      // findViewById returns the declared local type through an unchecked generic cast, so a view
      // of another class under this id fails with ClassCastException at the assignment.
      TextureView videoBgCalling = rootView.findViewById(R.id.video_bg_calling);
      if (videoBgCalling == null) {
        break missingId;
      }

      missingId = "videoOverlay";
      View videoOverlay = rootView.findViewById(R.id.video_overlay);
      if (videoOverlay == null) {
        break missingId;
      }

      missingId = "waveView";
      CallWaveView waveView = rootView.findViewById(R.id.wave_view);
      if (waveView == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout assumes the layout's root element is one.
      return new CallWaitFragmentBinding((ConstraintLayout) rootView, gline_top, group_balance, imvCallAccept, imvCallReject, layoutCountry, lineCenterHorizontal, sdvBgCalling, sdvPeerIcon, sdviewCountry, tvAge, tvBalance, tvBalanceTip, tvCallAccept, tvCallReject, tvCallTip, tv_country, tv_exchcall_tip, tv_freecall_tip, tv_name, tv_total, tv_total_tip, videoBgCalling, videoOverlay, waveView);
    }
    // For example, if only wave_view is absent, all 23 earlier lookups succeed and the message
    // reads "Missing required view with ID: waveView".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
