/*
 * Wraps the layout_ranking layout, whose LinearLayout root holds three indexed sets of avatar,
 * user name, hot value and pointOnline views, two title lines, a countdown and title text, a swipe
 * refresh layout, a RecyclerView and a ViewStub. bind requires 24 child views in a fixed order and
 * throws a NullPointerException naming the first missing one. The constructor keeps 19 as fields
 * and drops cl_star_list, emptyViewCharm, ivBgTop3, pointList and pointListPosition. inflate ends
 * in bind, so every field is non-null on a built instance despite the @Nullable annotations.
 */
package com.landevik.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.video.charming.R;

public final class LayoutRankingBinding {
  /**
   * Layout root, cast to LinearLayout from the view given to bind; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields ending in 1, 2 and 3 form parallel sets, so entry n uses draweeviewTopN,
   * tvUserNameTopN, tvHotValueTopN and pointOnlineN.
   */
  @Nullable
  public final SimpleDraweeView draweeviewTop1;

  @Nullable
  public final SimpleDraweeView draweeviewTop2;

  @Nullable
  public final SimpleDraweeView draweeviewTop3;

  @Nullable
  public final View lineTitleLeft;

  @Nullable
  public final View lineTitleRight;

  @Nullable
  public final View pointOnline1;

  @Nullable
  public final View pointOnline2;

  @Nullable
  public final View pointOnline3;

  /**
   * refreshLayout and rvRankingList are looked up separately from the same root, so the list is
   * reachable without going through the refresh layout.
   */
  @Nullable
  public final SwipeRefreshLayout refreshLayout;

  @Nullable
  public final RecyclerView rvRankingList;

  /**
   * Kept as the ViewStub itself; its layout is created only when inflate is called on the stub,
   * which then replaces the stub in the hierarchy.
   */
  @Nullable
  public final ViewStub stubLastDay;

  @Nullable
  public final TextView tvHotValueTop1;

  @Nullable
  public final TextView tvHotValueTop2;

  @Nullable
  public final TextView tvHotValueTop3;

  @Nullable
  public final TextView tvRankCountdown;

  @Nullable
  public final TextView tvTitleThis;

  @Nullable
  public final TextView tvUserNameTop1;

  @Nullable
  public final TextView tvUserNameTop2;

  @Nullable
  public final TextView tvUserNameTop3;

  /**
   * Parameter order must match the argument list in bind exactly, since neighbouring parameters
   * share types, such as the seven plain View ones, and a swap would compile but bind the wrong
   * view.
   */
  private LayoutRankingBinding(@NonNull LinearLayout rootView, @Nullable ConstraintLayout cl_star_list,
      @Nullable SimpleDraweeView draweeviewTop1, @Nullable SimpleDraweeView draweeviewTop2,
      @Nullable SimpleDraweeView draweeviewTop3, @Nullable ConstraintLayout emptyViewCharm,
      @Nullable ImageView ivBgTop3, @Nullable View lineTitleLeft, @Nullable View lineTitleRight,
      @Nullable View pointList, @Nullable View pointListPosition, @Nullable View pointOnline1,
      @Nullable View pointOnline2, @Nullable View pointOnline3,
      @Nullable SwipeRefreshLayout refreshLayout, @Nullable RecyclerView rvRankingList,
      @Nullable ViewStub stubLastDay, @Nullable TextView tvHotValueTop1,
      @Nullable TextView tvHotValueTop2, @Nullable TextView tvHotValueTop3,
      @Nullable TextView tvRankCountdown, @Nullable TextView tvTitleThis,
      @Nullable TextView tvUserNameTop1, @Nullable TextView tvUserNameTop2,
      @Nullable TextView tvUserNameTop3) {
    this.rootView = rootView;
    this.draweeviewTop1 = draweeviewTop1;
    this.draweeviewTop2 = draweeviewTop2;
    this.draweeviewTop3 = draweeviewTop3;
    this.lineTitleLeft = lineTitleLeft;
    this.lineTitleRight = lineTitleRight;
    this.pointOnline1 = pointOnline1;
    this.pointOnline2 = pointOnline2;
    this.pointOnline3 = pointOnline3;
    this.refreshLayout = refreshLayout;
    this.rvRankingList = rvRankingList;
    this.stubLastDay = stubLastDay;
    this.tvHotValueTop1 = tvHotValueTop1;
    this.tvHotValueTop2 = tvHotValueTop2;
    this.tvHotValueTop3 = tvHotValueTop3;
    this.tvRankCountdown = tvRankCountdown;
    this.tvTitleThis = tvTitleThis;
    this.tvUserNameTop1 = tvUserNameTop1;
    this.tvUserNameTop2 = tvUserNameTop2;
    this.tvUserNameTop3 = tvUserNameTop3;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRankingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds to the parent afterwards, so bind gets the layout root;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_ranking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRankingBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its name.
    String missingId;
    // Labeled block: a null lookup breaks out with missingId set, and a full pass returns from
    // inside, so the throw after the block runs only on a miss.
    missingId: {
      // Names recorded are camelCase, here clStarList for the id cl_star_list, and are what the
      // exception message shows.
      missingId = "clStarList";
      ConstraintLayout cl_star_list = rootView.findViewById(R.id.cl_star_list);
      if (cl_star_list == null) {
        break missingId;
      }

      missingId = "draweeviewTop1";
      // Ids carry an underscore before the index (draweeview_top_1) while names and fields do not
      // (draweeviewTop1).
      SimpleDraweeView draweeviewTop1 = rootView.findViewById(R.id.draweeview_top_1);
      if (draweeviewTop1 == null) {
        break missingId;
      }

      missingId = "draweeviewTop2";
      SimpleDraweeView draweeviewTop2 = rootView.findViewById(R.id.draweeview_top_2);
      if (draweeviewTop2 == null) {
        break missingId;
      }

      missingId = "draweeviewTop3";
      SimpleDraweeView draweeviewTop3 = rootView.findViewById(R.id.draweeview_top_3);
      if (draweeviewTop3 == null) {
        break missingId;
      }

      missingId = "emptyViewCharm";
      // emptyViewCharm and the other dropped views must still exist in the layout for bind to
      // succeed.
      ConstraintLayout emptyViewCharm = rootView.findViewById(R.id.empty_view_charm);
      if (emptyViewCharm == null) {
        break missingId;
      }

      missingId = "ivBgTop3";
      ImageView ivBgTop3 = rootView.findViewById(R.id.iv_bg_top_3);
      if (ivBgTop3 == null) {
        break missingId;
      }

      missingId = "lineTitleLeft";
      View lineTitleLeft = rootView.findViewById(R.id.line_title_left);
      if (lineTitleLeft == null) {
        break missingId;
      }

      missingId = "lineTitleRight";
      View lineTitleRight = rootView.findViewById(R.id.line_title_right);
      if (lineTitleRight == null) {
        break missingId;
      }

      missingId = "pointList";
      View pointList = rootView.findViewById(R.id.point_list);
      if (pointList == null) {
        break missingId;
      }

      missingId = "pointListPosition";
      View pointListPosition = rootView.findViewById(R.id.point_list_position);
      if (pointListPosition == null) {
        break missingId;
      }

      missingId = "pointOnline1";
      View pointOnline1 = rootView.findViewById(R.id.point_online_1);
      if (pointOnline1 == null) {
        break missingId;
      }

      missingId = "pointOnline2";
      View pointOnline2 = rootView.findViewById(R.id.point_online_2);
      if (pointOnline2 == null) {
        break missingId;
      }

      missingId = "pointOnline3";
      View pointOnline3 = rootView.findViewById(R.id.point_online_3);
      if (pointOnline3 == null) {
        break missingId;
      }

      missingId = "refreshLayout";
      SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.refresh_layout);
      if (refreshLayout == null) {
        break missingId;
      }

      missingId = "rvRankingList";
      // findViewById returns the declared local type by an unchecked generic cast, so a view of
      // another class under one of these ids fails with ClassCastException at the assignment.
      RecyclerView rvRankingList = rootView.findViewById(R.id.rv_ranking_list);
      if (rvRankingList == null) {
        break missingId;
      }

      missingId = "stubLastDay";
      // The lookup finds the stub only while it is still in the tree, because ViewStub.inflate
      // removes the stub from its parent.
      ViewStub stubLastDay = rootView.findViewById(R.id.stub_last_day);
      if (stubLastDay == null) {
        break missingId;
      }

      missingId = "tvHotValueTop1";
      TextView tvHotValueTop1 = rootView.findViewById(R.id.tv_hot_value_top_1);
      if (tvHotValueTop1 == null) {
        break missingId;
      }

      missingId = "tvHotValueTop2";
      TextView tvHotValueTop2 = rootView.findViewById(R.id.tv_hot_value_top_2);
      if (tvHotValueTop2 == null) {
        break missingId;
      }

      missingId = "tvHotValueTop3";
      TextView tvHotValueTop3 = rootView.findViewById(R.id.tv_hot_value_top_3);
      if (tvHotValueTop3 == null) {
        break missingId;
      }

      missingId = "tvRankCountdown";
      TextView tvRankCountdown = rootView.findViewById(R.id.tv_rank_countdown);
      if (tvRankCountdown == null) {
        break missingId;
      }

      missingId = "tvTitleThis";
      TextView tvTitleThis = rootView.findViewById(R.id.tv_title_this);
      if (tvTitleThis == null) {
        break missingId;
      }

      missingId = "tvUserNameTop1";
      TextView tvUserNameTop1 = rootView.findViewById(R.id.tv_user_name_top_1);
      if (tvUserNameTop1 == null) {
        break missingId;
      }

      missingId = "tvUserNameTop2";
      TextView tvUserNameTop2 = rootView.findViewById(R.id.tv_user_name_top_2);
      if (tvUserNameTop2 == null) {
        break missingId;
      }

      missingId = "tvUserNameTop3";
      TextView tvUserNameTop3 = rootView.findViewById(R.id.tv_user_name_top_3);
      if (tvUserNameTop3 == null) {
        break missingId;
      }

      // The root cast requires the layout's root element to be a LinearLayout.
      return new LayoutRankingBinding((LinearLayout) rootView, cl_star_list, draweeviewTop1,
          draweeviewTop2, draweeviewTop3, emptyViewCharm, ivBgTop3, lineTitleLeft, lineTitleRight,
          pointList, pointListPosition, pointOnline1, pointOnline2, pointOnline3, refreshLayout,
          rvRankingList, stubLastDay, tvHotValueTop1, tvHotValueTop2, tvHotValueTop3,
          tvRankCountdown, tvTitleThis, tvUserNameTop1, tvUserNameTop2, tvUserNameTop3);
    }
    // For example, if only tv_rank_countdown is missing, the 19 lookups before it succeed, the
    // four after it are skipped, and the message ends in tvRankCountdown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
