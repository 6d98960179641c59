/*
 * Supplies one GiftPageFragment per page of GiftBoxData and counts pages with a fixed page size.
 * It caches each fragment by its page index so the dialog can reach every page it has created.
 */
package com.landevik.video.ui.gift;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

/**
 * pageSize holds items per page, default 8.
 */
public class GiftPagerAdapter extends FragmentPagerAdapter {
    private int pageSize = 8;
    private boolean canShowTimeTag;
    /**
     * Keys are the page index as a string, for example "0" for the first page.
     */
    private HashMap<String, GiftPageFragment> fragmentCache;

    public GiftPagerAdapter(FragmentManager fragmentManager, boolean canShowTime) {
        this(fragmentManager, canShowTime, 8);
    }

    public GiftPagerAdapter(FragmentManager fragmentManager, boolean canShowTime,
                            int pageSize) {
        super(fragmentManager);
        this.canShowTimeTag = canShowTime;
        this.pageSize = pageSize;
        fragmentCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        // Recomputed on every call, so the count follows the current GiftBoxData list.
        return GiftBoxData.getPageCount(pageSize);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Reusing the cached fragment means each page is created at most once per adapter.
        if (fragmentCache.containsKey(String.valueOf(position))) {
            fragment = fragmentCache.get(String.valueOf(position));
        } else {
            GiftPageFragment pageFragment = GiftPageFragment
                    .newInstance(position, canShowTimeTag);
            fragment = pageFragment;
            fragmentCache.put(String.valueOf(position), pageFragment);
        }
        return fragment;
    }

    public HashMap<String, GiftPageFragment> getFragmentCache() {
        return fragmentCache;
    }
}
