/*
 * Hosts a swipeable set of pages built from the home tab spec, with a strip of tappable titles and
 * underline indicators kept in step with a ViewPager2, plus a boost icon that pulses and opens the
 * rank screen. setupViews runs from onActivityCreated, after onCreateView has inflated the layout,
 * and builds the navigators, the pager adapter and the scale animator; selectTab,
 * refreshScaleAnimation and onHiddenChanged read those fields and throw if they are still unset.
 * Title clicks and page swipes both go through selectTab, which updates the indicators and the
 * pager. When the charm feature is on, a non-empty hourly rank list reveals the boost icon, and
 * for VIP members a guide is shown while a stored flag stays true; opening the rank screen clears
 * that flag. Views are looked up through a per-view cache that onDestroyView empties.
 */
package com.landevik.video.babytab;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.landevik.video.membership.MembershipManager;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.babypage.BabyPageConfigs;
import com.landevik.video.tabs.HomeTabSpec;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.network.Resource;
import com.landevik.video.network.response.UserSummary;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.rank.RankActivity;
import com.landevik.video.ui.rank.RankViewModel;
import com.landevik.video.utils.ScreenUtil;
import com.landevik.video.utils.view.ConstraintDsl;
import com.landevik.video.utils.view.ViewVisibility;
import com.video.charming.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BabyTabFragment extends Fragment {
   /**
    * Pair(indicator, title) for each page, in page order; setupViews assigns it, and selectTab
    * throws if it is still unset.
    */
   private List<? extends Pair<? extends View, ? extends TextView>> navigators;
   /**
    * Created in setupViews; onHiddenChanged asks it for the current item's id to rebuild the page
    * fragment's tag.
    */
   private BabyTabFragment.BabyPagerAdapter pagerAdapter;
   /**
    * Pulses the boost icon; refreshScaleAnimation starts or cancels it and throws if setupViews
    * has not built it yet.
    */
   private ObjectAnimator scaleAnimator;
   /**
    * Maps view id to the view last found under the fragment's root view; it is created on first
    * lookup and emptied in onDestroyView so a recreated view tree is searched afresh.
    */
   private HashMap viewCache;

   /**
    * Static entry the anonymous click listeners use to reach the private openRankActivity.
    */
   public static final void handleBoostClick(BabyTabFragment fragment) {
      fragment.openRankActivity();
   }

   /**
    * One navigator a page in the title strip: its title (the page name; a click selects the page)
    * and the indicator under it, as Pair(indicator, title) in page order.
    */
   private void addNavigators(ConstraintLayout titleLayout, Pair[] fragmentEntries, ArrayList navigatorList) {
      Context context = titleLayout.getContext();
      for (int i = 0; i < fragmentEntries.length; i++) {
         // The click lambda needs an effectively final copy, so each title selects its own page
         // rather than the loop's changing index.
         final int position = i;
         TextView title = new TextView(context);
         // Generated ids let TabConstraintSetup connect these views to each other by id.
         title.setId(View.generateViewId());
         title.setText(String.valueOf(fragmentEntries[i].getFirst()));
         title.setOnClickListener(view -> selectTab(position));
         View indicator = new View(context);
         indicator.setId(View.generateViewId());
         indicator.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.tab_title_color_select, null));
         titleLayout.addView(title, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
         // The indicator is a fixed 16dp by 3dp bar; neither view is positioned yet, since
         // TabConstraintSetup adds the constraints afterwards.
         titleLayout.addView(indicator, new ConstraintLayout.LayoutParams(ScreenUtil.dpToPx(context, 16.0F), ScreenUtil.dpToPx(context, 3.0F)));
         // Indicator first, title second; selectTab and TabConstraintSetup both read the pair in
         // this order.
         navigatorList.add(new Pair(indicator, title));
      }
   }

   /**
    * Must run after onCreateView, because each findCachedView call here expects the inflated view
    * to exist. Order matters: navigators are filled before the constraints are applied and before
    * selectTab(0) reads them, and the animator is built before the boost clicks and
    * refreshScaleAnimation can use it.
    */
   private final void setupViews() {
      // getHomeTab throws if the manifest's home tab supplier was never set; invoke runs that
      // supplier to get the spec.
      HomeTabSpec homeTabSpec = BabyPageConfigs.getConfig().getHomeTab().invoke();
      // getValue resolves the lazy page list; its order fixes both the title order and the page
      // order, and BabyPagerAdapter reads the same list from the same spec.
      Pair[] fragmentEntries = homeTabSpec.getFragments().getValue();
      ArrayList navigatorList = new ArrayList<>(fragmentEntries.length);
      // Stored before it is filled, so navigators and navigatorList are the same list object.
      this.navigators = navigatorList;
      ConstraintLayout titleLayout = (ConstraintLayout) this.findCachedView(R.id.title_layout);
      Intrinsics.checkExpressionValueIsNotNull(titleLayout, "title_layout");
      addNavigators(titleLayout, fragmentEntries, navigatorList);
      // Runs TabConstraintSetup on the title layout to chain the titles from the start and pin
      // each indicator under its title.
      ConstraintDsl.constrain(titleLayout, new TabConstraintSetup(navigatorList));
      this.pagerAdapter = new BabyTabFragment.BabyPagerAdapter(this, homeTabSpec);
      ViewPager2 babyViewpager = (ViewPager2) this.findCachedView(R.id.baby_viewpager);
      Intrinsics.checkExpressionValueIsNotNull(babyViewpager, "baby_viewpager");
      // Keeps up to two pages on each side of the current one laid out, so nearby pages stay
      // created while swiping.
      babyViewpager.setOffscreenPageLimit(2);
      BabyTabFragment.BabyPagerAdapter adapter = this.pagerAdapter;
      if (adapter == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mBabyViewPageAdapter");
         throw null;
      }

      babyViewpager.setAdapter(adapter);
      // Swipes also go through selectTab, so the title strip follows the pager whichever way the
      // page changes.
      babyViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
         @Override
         public void onPageSelected(int position) {
            super.onPageSelected(position);
            BabyTabFragment.this.selectTab(position);
         }
      });
      // At start only the first indicator shows and only the first title is selected; all others
      // are hidden.
      this.selectTab(0);
      // Keyframes 1.0, 1.1, 1.0, 0.9, 1.0 give one grow-then-shrink pulse per cycle, on both axes
      // so the icon keeps its shape.
      PropertyValuesHolder animatorScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F, 1.1F, 1.0F, 0.9F, 1.0F);
      PropertyValuesHolder animatorScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F, 1.1F, 1.0F, 0.9F, 1.0F);
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this.findCachedView(R.id.ic_boost_me),
              animatorScaleX, animatorScaleY);
      Intrinsics.checkExpressionValueIsNotNull(animator, "ObjectAnimator.ofPropert\u2026orScaleX, animatorScaleY)");
      this.scaleAnimator = animator;
      if (animator == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mScaleAnim");
         throw null;
      }

      // Each cycle lasts 1200 ms; with a repeat count of 4 the pulse plays five times, about 6000
      // ms in all.
      animator.setDuration(1200L);
      ObjectAnimator repeatingAnimator = this.scaleAnimator;
      if (repeatingAnimator == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mScaleAnim");
         throw null;
      }

      repeatingAnimator.setRepeatCount(4);
      // The boost icon and the guide button both open the rank screen; they differ only in the
      // click event name reported.
      this.findCachedView(R.id.ic_boost_me).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            BabyTabFragment.handleBoostClick(BabyTabFragment.this);
            EventReportKt.trackClick("btn_charm_into", new HashMap());
         }
      });
      this.findCachedView(R.id.charm_guide_btn).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            BabyTabFragment.handleBoostClick(BabyTabFragment.this);
            EventReportKt.trackClick("btn_charm_click_guide", new HashMap());
         }
      });
      // Rank data is requested and the boost icon revealed only when the charm feature flag is on;
      // otherwise the icon keeps the visibility the layout gives it.
      if (VideoFeatureConfig.get().charmShow) {
         // Scoped to this fragment, so the same RankViewModel instance is returned for as long as
         // the fragment lives.
         final RankViewModel viewModel = new ViewModelProvider(this).get(RankViewModel.class);
         Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(this@H\u2026ankViewModel::class.java)");
         // Tied to the view lifecycle so updates stop once the view is destroyed.
         viewModel.getHourlyRankList().observe(this.getViewLifecycleOwner(), new Observer<List<? extends UserSummary>>() {
            @Override
            public void onChanged(List<? extends UserSummary> rankList) {
               // The boost icon becomes visible only for a non-empty rank list; a null or
               // empty list leaves it as it is.
               if (rankList != null && !rankList.isEmpty()) {
                  ImageView boostView = (ImageView) BabyTabFragment.this.findCachedView(R.id.ic_boost_me);
                  Intrinsics.checkExpressionValueIsNotNull(boostView, "ic_boost_me");
                  boostView.setVisibility(View.VISIBLE);
                  // The flag here only decides whether to watch membership; it is read again on
                  // each status update because openRankActivity may clear it in between.
                  if (PrefStore.getBooleanPref("ca_charm_guide_show", true)) {
                     MembershipManager manager = MembershipManager.getInstance();
                     Intrinsics.checkExpressionValueIsNotNull(manager, "StatusManager.get()");
                     manager.getStatus().observe(BabyTabFragment.this.getViewLifecycleOwner(), new Observer<Resource<MembershipStatus>>() {
                        @Override
                        public void onChanged(Resource<MembershipStatus> t) {
                           Intrinsics.checkParameterIsNotNull(t, "t");
                           // Only a successful result for a VIP member touches the guide; loading,
                           // failed or non-VIP results leave it as it is.
                           if (Resource.isSuccess(t) && t.getData().vip) {
                              if (PrefStore.getBooleanPref("ca_charm_guide_show", true)) {
                                 ConstraintLayout guide = (ConstraintLayout) BabyTabFragment.this.findCachedView(R.id.charm_guide);
                                 Intrinsics.checkExpressionValueIsNotNull(guide, "charm_guide");
                                 guide.setVisibility(View.VISIBLE);
                                 EventReportKt.trackShow("charm_show_guide");
                              } else {
                                 ConstraintLayout guide = (ConstraintLayout) BabyTabFragment.this.findCachedView(R.id.charm_guide);
                                 Intrinsics.checkExpressionValueIsNotNull(guide, "charm_guide");
                                 guide.setVisibility(View.GONE);
                              }
                           }

                        }
                     });
                  }
               }

            }
         });
         // Starts the load whose result reaches the rank list observer registered above.
         viewModel.requestRankData(true);
      }

   }

   /**
    * Opening the rank screen dismisses the guide for good, but the flag is only written when the
    * guide was visible.
    */
   private final void openRankActivity() {
      // The rank screen opens first and unconditionally; the guide check below only decides
      // whether to hide it and store the flag.
      this.startActivity(new Intent(this.getActivity(), RankActivity.class));
      ConstraintLayout guide = (ConstraintLayout) this.findCachedView(R.id.charm_guide);
      Intrinsics.checkExpressionValueIsNotNull(guide, "charm_guide");
      if (guide.getVisibility() == View.VISIBLE) {
         guide = (ConstraintLayout) this.findCachedView(R.id.charm_guide);
         Intrinsics.checkExpressionValueIsNotNull(guide, "charm_guide");
         guide.setVisibility(View.GONE);
         PrefStore.putBooleanPref("ca_charm_guide_show", false);
      }

   }

   /**
    * Runs on resume and whenever the fragment is shown again. For VIP users any running pulse is
    * cancelled; for others it starts only while the stored flag is false. Both branches throw if
    * setupViews has not built the animator.
    */
   private final void refreshScaleAnimation() {
      if (UserSession.isVip()) {
         ObjectAnimator animator = this.scaleAnimator;
         if (animator != null) {
            animator.cancel();
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleAnim");
            throw null;
         }
      } else if (!PrefStore.getBooleanPref("ca_k_bo_m_an", false)) {
         // the pulse animation is only played once for non-VIP users
         PrefStore.putBooleanPref("ca_k_bo_m_an", true);
         ObjectAnimator animator = this.scaleAnimator;
         if (animator != null) {
            animator.start();
         } else {
            Intrinsics.throwUninitializedPropertyAccessException("mScaleAnim");
            throw null;
         }
      }

   }

   /**
    * Returns the view with this id under the fragment's root view, or null when there is no root
    * view or no match. A found view is kept in the cache; a null result is stored too, but a null
    * entry reads as a miss, so the next call searches again.
    */
   public View findCachedView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View result;
      HashMap cache = this.viewCache;
      View cached = (View) cache.get(id);
      View found = cached;
      if (cached == null) {
         View root = this.getView();
         if (root == null) {
            result = null;
            return result;
         }

         found = root.findViewById(id);
         cache.put(id, found);
      }

      result = found;
      return result;
   }

   /**
    * Must run when the view tree is torn down; otherwise views from the old tree would be returned
    * after the view is recreated.
    */
   public void clearCachedViews() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   /**
    * Shows the indicator and selects the title at position, hides and deselects every other one,
    * then smooth-scrolls the pager there. A position past the last page leaves every indicator
    * hidden. Throws if setupViews has not run yet.
    */
   public final void selectTab(int position) {
      Iterable navigatorItems = this.navigators;
      if (navigatorItems == null) {
         Intrinsics.throwUninitializedPropertyAccessException("navigators");
         throw null;
      }

      int index = 0;
      for (Object item : navigatorItems) {
         int nextIndex = index + 1;
         // Guards against the index counter wrapping past Integer.MAX_VALUE.
         if (index < 0) {
            kotlin.collections.CollectionsKt.throwIndexOverflow();
            throw null;
         }

         Pair navigator = (Pair) item;
         View indicator = (View) navigator.getFirst();
         TextView title = (TextView) navigator.getSecond();
         if (index == position) {
            ViewVisibility.show(indicator);
            title.setSelected(true);
         } else {
            ViewVisibility.hide(indicator);
            title.setSelected(false);
         }

         index = nextIndex;
      }

      // findCachedView returns null when the fragment has no view, and then this throws a
      // NullPointerException.
      ViewPager2 viewPager = (ViewPager2) this.findCachedView(R.id.baby_viewpager);
      if (viewPager == null) {
         Intrinsics.throwNpe();
         throw null;
      }

      viewPager.setCurrentItem(position, true);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // setupViews runs here, after onCreateView, so the inflated views can be found.
      this.setupViews();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      // attachToRoot is false because the fragment system adds the returned view to the container
      // itself.
      return inflater.inflate(R.layout.fgmt_baby_tab, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCachedViews();
   }

   @Override
   public void onHiddenChanged(boolean hidden) {
      super.onHiddenChanged(hidden);
      // Skipped when there is no view, for example before onCreateView or after onDestroyView.
      if (this.findCachedView(R.id.baby_viewpager) != null) {
         ViewPager2 viewPager = (ViewPager2) this.findCachedView(R.id.baby_viewpager);
         if (viewPager == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         int currentItem = viewPager.getCurrentItem();
         FragmentManager childFragmentManager = this.getChildFragmentManager();
         // FragmentStateAdapter tags its pages as "f" + item id
         StringBuilder tagBuilder = new StringBuilder().append("f");
         FragmentStateAdapter adapter = this.pagerAdapter;
         if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBabyViewPageAdapter");
            throw null;
         }

         // Example: with current item 1 and the default getItemId, which returns the position, the
         // tag looked up is "f1".
         Fragment currentFragment = childFragmentManager.findFragmentByTag(tagBuilder.append(adapter.getItemId(currentItem)).toString());
         if (currentFragment != null) {
            // Only the page on screen is told; the other pages kept by the pager are not notified.
            currentFragment.onHiddenChanged(hidden);
         }
      }

      // The pulse is refreshed only on becoming visible; hiding does not stop a running pulse.
      if (!hidden) {
         this.refreshScaleAnimation();
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      this.refreshScaleAnimation();
   }

   /**
    * Builds pages on demand from the same title-to-supplier list as the title strip, so page i
    * matches title i.
    */
   private final class BabyPagerAdapter extends FragmentStateAdapter {
      private final Pair<String, kotlin.jvm.functions.Function0<Fragment>>[] fragmentEntries;

      public BabyPagerAdapter(Fragment fragment, HomeTabSpec homeFragmentManifest) {
         super(fragment);
         Intrinsics.checkParameterIsNotNull(fragment, "fragment");
         Intrinsics.checkParameterIsNotNull(homeFragmentManifest, "homeFragmentManifest");
         // The list is resolved once here, and this adapter keeps that array even if the spec's
         // fragments are replaced later.
         this.fragmentEntries = homeFragmentManifest.getFragments().getValue();
      }

      @Override
      public int getItemCount() {
         return this.fragmentEntries.length;
      }

      @Override
      public Fragment createFragment(int position) {
         // Calls the supplier for this position; with BabyFactory or ImFactory that yields a new
         // fragment on each call.
         return this.fragmentEntries[position].getSecond().invoke();
      }
   }
}
