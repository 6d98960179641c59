/*
 * Shows the user's coin balance and a three-column grid of coin products, and starts a purchase
 * when a cell is tapped. onCreate reads where the page was opened from and the host id, which buy
 * later hands to PayTypeDialog. onViewCreated ties the balance text to BalanceManager's LiveData
 * and then fetches the coin products for the stored currency. showProducts lists them at once and
 * later overwrites their price fields with Play's SKU details. A successful payment only refreshes
 * the balance, which reaches the screen through the same observer.
 */
package com.landevik.video.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.SimpleCallback;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BalanceManager;
import com.landevik.video.ui.BaseMeFragment;
import com.video.charming.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet as a page of the container: the coin balance and the coin products, each bought
 * through the pay sheet. Its openers pass "ca_k_from" (where it was opened), "atch_byid" (the host
 * of the call, if any) and "c_t" (the call type).
 */
public class WalletFragment extends BaseMeFragment {
    /**
     * Shared by showProducts and ProductAdapter. It is cleared and refilled in place, so the
     * adapter always reads the current list and must be notified after each change.
     */
    private final List<VipProduct> products = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView coinText;
    private String fromPage;
    private String babyId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingManager.getInstance().restorePurchases();
        Bundle arguments = getArguments();
        // Without arguments both fields stay null, and buy passes null to the pay dialog.
        if (arguments != null) {
            fromPage = arguments.getString("ca_k_from");
            babyId = arguments.getString("atch_byid");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meet_wallet_fragment, container, false);
        view.findViewById(R.id.iv_wallet_back).setOnClickListener(v -> playDefaultAnim());
        coinText = view.findViewById(R.id.tv_wallet_coin);
        // Shows the session's stored balance until BalanceManager's LiveData delivers a newer one.
        coinText.setText(String.valueOf(UserSession.getBalance()));
        RecyclerView recyclerView = view.findViewById(R.id.rv_wallet_products);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ProductAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view's lifecycle, so updates stop with the view; coinText is already set by
        // onCreateView when this runs.
        BalanceManager.getInstance().getBalanceLiveData().observe(getViewLifecycleOwner(),
                assets -> coinText.setText(String.valueOf(assets.getCoin())));
        BalanceManager.getInstance().refreshBalance();
        enqueue(ApiClient.createService(UserApi.class).fetchPayCurrencies("COIN", PrefStore.getCurrency()),
                new SimpleCallback<List<VipProduct>>() {
                    @Override
                    public void onSuccess(List<VipProduct> result) {
                        // A result that arrives after the page is gone, or a null one, is dropped;
                        // on error the grid stays as it was, empty on first load.
                        if (isContainerGone() || result == null) {
                            return;
                        }
                        showProducts(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private void showProducts(List<VipProduct> result) {
        products.clear();
        products.addAll(result);
        adapter.notifyDataSetChanged();
        // Ids follow the server's order, one per product, duplicates included.
        List<String> ids = new ArrayList<>();
        for (VipProduct product : products) {
            ids.add(product.productId);
        }
        // Play's prices, in the user's currency, replace the server's.
        BillingManager.getInstance().querySkuDetails("inapp", ids, (billingResult, list) -> {
            // With no SKU details the server's prices stay on the cells.
            if (isContainerGone() || list == null) {
                return;
            }
            for (VipProduct product : products) {
                for (SkuDetails details : list) {
                    // Each product takes the first SKU with its id, and a product Play does not
                    // know keeps the server's values. timestamp gets the price in micro-units, so
                    // 4.99 is stored as 4990000.
                    if (TextUtils.equals(product.productId, details.getSku())) {
                        product.priceText = details.getPrice();
                        product.timestamp = details.getPriceAmountMicros();
                        product.currency = details.getPriceCurrencyCode();
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        });
    }

    private void buy(VipProduct product) {
        FragmentActivity activity = getActivity();
        // Taps after the page is gone or detached from its activity are ignored.
        if (isContainerGone() || activity == null) {
            return;
        }
        PayTypeDialog.showPayDialogWithBabyId(activity, product, fromPage, babyId, new PayTypeDialog.PayCallbackAdapter() {
            @Override
            public void onSuccess() {
                // Only success is handled here; the refreshed balance reaches coinText through the
                // observer set in onViewCreated.
                BalanceManager.getInstance().refreshBalance();
            }
        });
    }

    private class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_product, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the cell's
            // views are looked up by id on every bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VipProduct product = products.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.tv_coin_count)).setText(String.valueOf(product.coin));
            ((TextView) view.findViewById(R.id.tv_coin_price)).setText(product.getPayPrice());
            TextView discount = view.findViewById(R.id.discount_tv);
            // A discount of 20 reads as "20%" over "off"; the label and its icon show only for a
            // discount above zero.
            discount.setText(product.discount + "%\noff");
            discount.setVisibility(product.discount > 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.discount_icon).setVisibility(product.discount > 0 ? View.VISIBLE : View.GONE);
            // The hot icon shows only with no discount and hot equal to 1, so a discount hides it.
            view.findViewById(R.id.hot_icon).setVisibility(product.discount <= 0 && product.hot == 1 ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind, so a recycled cell buys the product now
            // bound to it.
            view.setOnClickListener(v -> buy(product));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
}
