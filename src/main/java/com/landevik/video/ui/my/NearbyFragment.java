/*
 * Lists nearby online users fetched from UserApi in a vertical RecyclerView with pull-to-refresh;
 * tapping an item opens that user's profile and logs an event. The first onResume loads the list
 * in server order, and each pull-to-refresh loads it again in random order. Later resumes and
 * unhiding only redraw and log a page event, without fetching again. The adapter is created in
 * onViewCreated, and every accessor throws UninitializedPropertyAccessException if used before
 * then. Child views are looked up through a per-id cache that onDestroyView empties.
 */
package com.landevik.video.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.response.OnlineUser;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.BaseFragment;
import com.landevik.video.ui.baby.BabyInfoCharmingActivity;
import com.landevik.video.ui.recycler.ItemClickAdapter;
import com.video.charming.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NearbyFragment extends BaseFragment {

    /**
     * Returns the adapter, or throws UninitializedPropertyAccessException named for mNearbyAdapter
     * if onViewCreated has not set it yet; the throw null is never reached, because that call
     * always throws.
     */
    public static final NearbyAdapter getNearbyAdapter(NearbyFragment receiver) {
        NearbyAdapter nearbyAdapter = receiver.nearbyAdapter;
        if (nearbyAdapter != null) {
            return nearbyAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
        throw null;
    }

    private View rootView;
    private NearbyAdapter nearbyAdapter;

    /**
     * Static entry used by the refresh listener; shuffle is passed straight through.
     */
    public static final void reloadNearby(NearbyFragment receiver, boolean shuffle) {
        receiver.loadNearby(shuffle);
    }

    /**
     * Starts the spinner and fetches the list. A callback that arrives after the view is gone
     * returns at once, because the views it would touch no longer exist.
     */
    private void loadNearby(final boolean shuffle) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findChildView(R.id.mRefreshLayout);
        Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "mRefreshLayout");
        swipeRefreshLayout.setRefreshing(true);
        enqueue(ApiClient.createService(UserApi.class).getNearbyUsers(), new SimpleCallback<List<? extends OnlineUser>>() {

            @Override
            public void onSuccess(List<? extends OnlineUser> response) {
                List list;
                if (NearbyFragment.this.isViewDestroyed()) {
                    return;
                }
                // A null or empty response leaves the current items in place, so the previous list
                // stays on screen.
                if (response != null && !response.isEmpty()) {
                    if (shuffle) {
                        // Example with [A, B, C]: drawing index 1 takes B and leaves [A, C],
                        // drawing 0 takes A, and then C remains, giving [B, A, C]. Each item is
                        // taken once, so the result is a permutation of the response.
                        List remaining = CollectionsKt.toMutableList((Collection) response);
                        ArrayList arrayList = new ArrayList();
                        Random random = new Random();
                        // pick the remaining items in random order
                        while (!remaining.isEmpty()) {
                            int nextInt = random.nextInt(remaining.size());
                            arrayList.add(remaining.get(nextInt));
                            remaining.remove(nextInt);
                        }
                        list = arrayList;
                    } else {
                        list = CollectionsKt.toMutableList((Collection) response);
                    }
                    getNearbyAdapter(NearbyFragment.this).replaceItems(list);
                }
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findChildView(R.id.mRefreshLayout);
                Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "mRefreshLayout");
                swipeRefreshLayout.setRefreshing(false);
                TextView view = (TextView) findChildView(R.id.empty_view);
                Intrinsics.checkExpressionValueIsNotNull(view, "empty_view");
                // The empty view shows only when the adapter ends up with no items.
                view.setVisibility(getNearbyAdapter(NearbyFragment.this).getItems().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                // Failures keep the current items. The empty view is only ever turned on here,
                // never off, so when items exist it keeps whatever state the last success left.
                if (!NearbyFragment.this.isViewDestroyed()) {
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findChildView(R.id.mRefreshLayout);
                    Intrinsics.checkExpressionValueIsNotNull(swipeRefreshLayout, "mRefreshLayout");
                    swipeRefreshLayout.setRefreshing(false);
                    if (getNearbyAdapter(NearbyFragment.this).getItems().isEmpty()) {
                        TextView view = (TextView) findChildView(R.id.empty_view);
                        Intrinsics.checkExpressionValueIsNotNull(view, "empty_view");
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is false when the fragment becomes visible again.
        if (!hidden) {
            refreshNearby();
        }
    }

    /**
     * True until the first onResume; only that resume fetches, so coming back to the screen keeps
     * the loaded list.
     */
    private boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            loadNearby(false);
        }
        firstResume = false;
        refreshNearby();
        NearbyAdapter adapter = nearbyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
            throw null;
        }
    }

    /**
     * Logs the page event only while the fragment is visible, then redraws from the current items.
     * It runs on every resume and on unhide, and never fetches.
     */
    public final void refreshNearby() {
        if (!isHidden()) {
            EventReportKt.logEvent("nearby_p");
        }
        RecyclerView.Adapter adapter = nearbyAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.fgmt_nearby, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou\u2026nearby, container, false)");
        rootView = view;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRoot");
        throw null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ((SwipeRefreshLayout) findChildView(R.id.mRefreshLayout)).setColorSchemeResources(R.color.colorAccent);
        ((SwipeRefreshLayout) findChildView(R.id.mRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // Pull-to-refresh always fetches again and shuffles the result.
                NearbyFragment.reloadNearby(NearbyFragment.this, true);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findChildView(R.id.mNearbyRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "mNearbyRecyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Created here, so any method that reaches the adapter must run after onViewCreated.
        this.nearbyAdapter = new NearbyAdapter(this);
        NearbyAdapter adapter = nearbyAdapter;
        if (adapter != null) {
            adapter.registerLayoutType(R.layout.item_nearby);
            RecyclerView recyclerView2 = (RecyclerView) findChildView(R.id.mNearbyRecyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "mNearbyRecyclerView");
            NearbyAdapter nearbyAdapter2 = nearbyAdapter;
            if (nearbyAdapter2 != null) {
                recyclerView2.setAdapter(nearbyAdapter2);
                ((RecyclerView) findChildView(R.id.mNearbyRecyclerView)).addItemDecoration(new SpacingDecoration());
                // Looks up the tapped item by adapter position and ignores a null item. Otherwise
                // it opens the profile with the item's summary and a source tag, then logs the tap
                // with the user id.
                adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int pos, int dataIndex) {
                        Intrinsics.checkParameterIsNotNull(view, "view");
                        OnlineUser nearbyItem = getNearbyAdapter(NearbyFragment.this).getItem(pos);
                        if (nearbyItem != null) {
                            BabyInfoCharmingActivity.start(NearbyFragment.this.getActivity(), nearbyItem.toSummary(), "ca_nearby_fragment");
                            Map map = new HashMap();
                            String userId = nearbyItem.userId;
                            Intrinsics.checkExpressionValueIsNotNull(userId, "nearbyItem.userId");
                            map.put("ca_baby_id", userId);
                            EventReportKt.logEvent("nearby_item", map);
                        }
                    }
                });
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mNearbyAdapter");
        throw null;
    }

    private HashMap viewCache;

    /**
     * Returns the view with this id in the current layout and caches each lookup by id. With no
     * view it returns null and caches nothing; a lookup that finds nothing stores null, which
     * reads as a miss, so the next call searches again.
     */
    public View findChildView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        Map map = this.viewCache;
        View view = (View) map.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            map.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * True once the view is gone (after onDestroyView), while the fragment may still be added.
     */
    public boolean isViewDestroyed() {
        return getView() == null;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Cached views belong to the destroyed layout; clearing the cache stops findChildView from
     * returning them after the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
