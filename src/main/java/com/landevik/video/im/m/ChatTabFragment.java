/*
 * Hosts the chat tab, where two toolbar titles act as tabs over a ViewPager2 whose pages come from
 * the chat tab spec in BabyPageConfigs. Tab clicks and page swipes both go through selectTab,
 * which marks the matching title and moves the pager, keeping the two in step. Views are found
 * through a per-id cache that is emptied when the view is destroyed. Hide and show changes are
 * passed on to the page fragment currently shown.
 */
package com.landevik.video.im.m;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.landevik.video.babypage.BabyPageConfigs;
import com.landevik.video.tabs.ChatTabSpec;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.ui.BaseFragment;
import com.video.charming.R;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatTabFragment extends BaseFragment {

    // Top tabs for conversation list tabs
    private final ArrayList<TextView> mTabViews = new ArrayList<>();

    private ChatTabPagerAdapter mChatViewPageAdapter;

    /**
     * Id-to-view cache filled by findCachedViewById and emptied in onDestroyView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Selects only the title at tabIndex and deselects the others; an index past the titles
     * deselects them all. The pager move is animated.
     */
    private void selectTab(int tabIndex) {
        for (int i = 0, length = mTabViews.size(); i < length; i++) {
            TextView tab = mTabViews.get(i);
            tab.setSelected(tabIndex == i);
        }
        ViewPager2 viewPager2 = (ViewPager2) findCachedViewById(R.id.chat_viewpager);
        viewPager2.setCurrentItem(tabIndex, true);
    }


    private void initialize() {
        // top tabs initialize
        mTabViews.clear();
        mTabViews.add((TextView) findCachedViewById(R.id.common_toolbar_title));
        mTabViews.add((TextView) findCachedViewById(R.id.common_toolbar_title_called));

        findCachedViewById(R.id.common_toolbar_title).setOnClickListener(v -> selectTab(0));
        findCachedViewById(R.id.common_toolbar_title_called).setOnClickListener(v -> selectTab(1));

        // viewpager initialize
        mChatViewPageAdapter = new ChatTabPagerAdapter(this);
        ViewPager2 viewPager2 = (ViewPager2) findCachedViewById(R.id.chat_viewpager);
        // Keeps one page on each side of the current one built, so the neighbouring tab is ready
        // when swiped to.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setAdapter(mChatViewPageAdapter);
        // Swipes feed back into selectTab, so the title highlight follows the page.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectTab(position);
            }
        });

        // Starts on the first tab.
        selectTab(0);
    }

    /**
     * Caches views under the root by id. It returns null before the view exists, and a missing
     * view is looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearCachedViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fgmt_chat_tab, container, false);
        // Bus registration lasts until onDestroy, not just for the life of the view.
        BusRegistry.register(this);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusRegistry.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Forward the hidden state to the current page fragment
        super.onHiddenChanged(hidden);
        // The view check skips work before the view exists. FragmentStateAdapter tags each page
        // fragment with "f" plus its item id, and the default getItemId is the position, so this
        // finds the fragment of the current page.
        if (findCachedViewById(R.id.chat_viewpager) != null) {
            ViewPager2 viewPager = (ViewPager2) findCachedViewById(R.id.chat_viewpager);
            int currentItem = viewPager.getCurrentItem();
            Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + mChatViewPageAdapter.getItemId(currentItem));
            if (fragment != null) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer status) {
        status.intValue();
    }

    /**
     * Builds pages from the configured chat tab spec. The page count is the number of factory
     * pairs, and createFragment calls the second element of the pair at that position to get a new
     * fragment.
     */
    private final class ChatTabPagerAdapter extends FragmentStateAdapter {

        private final Pair<String, kotlin.jvm.functions.Function0<Fragment>>[] fragmentFactories;

        public ChatTabPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
            // The spec is read once when the adapter is built, and the factory array is fixed from
            // then on.
            ChatTabSpec spec = (ChatTabSpec) BabyPageConfigs.getConfig().getChatTab().invoke();
            fragmentFactories = (Pair<String, kotlin.jvm.functions.Function0<Fragment>>[]) spec.getFragments().getValue();
        }

        @Override
        public int getItemCount() {
            return fragmentFactories.length;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentFactories[position].getSecond().invoke();
        }
    }
}
