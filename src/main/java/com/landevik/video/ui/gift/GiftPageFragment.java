/*
 * Shows one page of gifts in a four-column grid and turns a tap into a selection shared across
 * pages. onItemClick clears the selection, marks the tapped gift and asks the parent dialog to
 * refresh every created page, so the old highlight disappears wherever it was. It then has the
 * parent reset its combo state and store the gift. The parent fragment must be a
 * GiftBoxDialogFragment, since it is cast to that type.
 */
package com.landevik.video.ui.gift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landevik.video.network.response.GiftListResponse;
import com.landevik.video.ui.BaseRecyclerAdapter;
import com.video.charming.R;

import java.util.List;

public class GiftPageFragment extends Fragment implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Zero-based page index, used to fetch this page's slice of gifts.
     */
    private int position;
    private boolean canShowTime;

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private GiftBoxAdapter adapter;

    private FragmentActivity hostActivity;

    public static GiftPageFragment newInstance(int position, boolean canShowTime) {
        GiftPageFragment fragment = new GiftPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        bundle.putBoolean("CAN_SHOW_TIME_EXTRA", canShowTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onGiftSelected(GiftListResponse.GiftItem itemBean) {
        GiftBoxDialogFragment fragment = (GiftBoxDialogFragment) getParentFragment();
        if (fragment != null) {
            fragment.resetState();
            fragment.selectGoods(itemBean);
        }
    }

    private void setupAdapter() {
        // The adapter outlives view recreation: later calls only attach the existing adapter to
        // the new RecyclerView.
        if (adapter == null) {
            adapter = new GiftBoxAdapter(hostActivity, canShowTime);
            List<GiftListResponse.GiftItem> list = GiftBoxData
                    .getGoodsPage(position, 8);
            adapter.addItems(list);
            adapter.setOnItemClickListener(this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Clearing before setting the flag leaves the tapped gift as the selected one.
        adapter.clearSelection();
        GiftListResponse.GiftItem itemBean = adapter.getItem(position);
        itemBean.selected = true;
        // The refresh has to reach all pages, because the previously selected gift may sit on
        // another page.
        notifyParentRefresh();
        onGiftSelected(itemBean);
    }

    public void notifyParentRefresh() {
        GiftBoxDialogFragment fragment = (GiftBoxDialogFragment) getParentFragment();
        if (fragment != null) {
            fragment.refreshPages();
        }
    }

    public void refreshItems() {
        if (isAdded()) {
            // Skipped once the fragment is detached, so refreshes from the parent do not reach
            // removed pages.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; any other context throws ClassCastException here.
        hostActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.position = getArguments().getInt("POSITION");
            this.canShowTime = getArguments().getBoolean("CAN_SHOW_TIME_EXTRA");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.giftbox_fragment, container, false);
        recyclerView = view.findViewById(R.id.item_gift_box_recycler_view);
        // Four columns holding eight items per page give two rows.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }
}
