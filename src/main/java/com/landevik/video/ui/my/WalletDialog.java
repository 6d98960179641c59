/*
 * Bottom sheet that shows the user's coin balance and a three-column grid of coin packs, then
 * hands a tapped pack to PayTypeDialog. When its view is created it fills in the balance and
 * requests the pack list from the server. CoinsCallback passes a successful list to showProducts,
 * which fills the grid and asks BillingManager for store prices. BillingQueryListener passes those
 * prices to applyPrices, which overwrites each pack's price and redraws the grid. Purchase
 * outcomes come back through PurchaseCallback, which records the chosen channel and forwards each
 * event to the listener given to newInstance. Every async callback reaches the dialog only through
 * a weak reference.
 */
package com.landevik.video.ui.my;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.UserAssets;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.BalanceManager;
import com.landevik.video.ui.BaseRecyclerAdapter;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.ScreenUtil;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.video.charming.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WalletDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Receives store price details for the queried product ids, holding the dialog weakly so that
     * a pending billing query does not keep a dismissed dialog in memory.
     */
    private static class BillingQueryListener implements SkuDetailsResponseListener {

        private WeakReference<WalletDialog> owner;

        BillingQueryListener(WalletDialog dialog) {
            owner = new WeakReference<>(dialog);
        }

        private WalletDialog getOwner() {
            return owner != null ? owner.get() : null;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            WalletDialog dialog = getOwner();
            // The result is also dropped once the fragment is no longer attached, because
            // applyPrices redraws the adapter.
            if (dialog == null || !dialog.isAdded()) {
                return;
            }
            dialog.applyPrices(list);
        }
    }

    /**
     * Relays PayTypeDialog events to the listener passed to newInstance; each event is ignored
     * once the dialog has been garbage collected.
     */
    private static class PurchaseCallback implements PayTypeDialog.PurchaseListener {

        private WeakReference<WalletDialog> owner;

        PurchaseCallback(WalletDialog dialog) {
            owner = new WeakReference<>(dialog);
        }

        private WalletDialog getOwner() {
            return owner != null ? owner.get() : null;
        }

        @Override
        public void onGooglePaySelected() {
            WalletDialog dialog = getOwner();
            if (dialog == null) {
                return;
            }

            // The channel is recorded on the dialog before the outer listener hears of the choice;
            // onPaytmSelected does the same with its own channel value.
            dialog.payChannel = "ca_gppay";
            if (dialog.listener != null) {
                dialog.listener.onGooglePaySelected();
            }
        }

        @Override
        public void onPaytmSelected() {
            WalletDialog dialog = getOwner();
            if (dialog == null) {
                return;
            }

            dialog.payChannel = "ca_paytm";
            if (dialog.listener != null) {
                dialog.listener.onPaytmSelected();
            }
        }

        @Override
        public void onPayMethodsShown() {
            // These two events are passed to PurchaseHelper with this callback, and they touch
            // neither the dialog nor its listener.
            PurchaseHelper.onPayMethodsShown(this);
        }

        @Override
        public void onPayClicked() {
            PurchaseHelper.onPayClicked(this);
        }

        @Override
        public void onSuccess() {
            WalletDialog dialog = getOwner();
            if (dialog == null) {
                return;
            }

            // The dialog is dismissed only when a listener is set; with no listener it stays open
            // after the result, and onFailed behaves the same way.
            if (dialog.listener != null) {
                dialog.listener.onSuccess();
                dialog.dismissAllowingStateLoss();
            }
        }

        @Override
        public void onFailed(int error) {
            WalletDialog dialog = getOwner();
            if (dialog == null) {
                return;
            }

            if (dialog.listener != null) {
                dialog.listener.onFailed(error);
                dialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Declared as an inner class so it can inflate rows with the dialog's context.
     */
    class ProductAdapter extends BaseRecyclerAdapter<VipProduct> {

        ProductAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(WalletDialog.this.getContext()).inflate(R.layout.layout_item_product, parent, false);
            return new ProductViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.bind(getItem(position));
        }

        class ProductViewHolder extends BaseRecyclerAdapter.ItemViewHolder {

            private TextView coinCountText, priceText, discountText;
            private ImageView discountIcon, hotIcon;

            ProductViewHolder(View itemView) {
                super(itemView);
                bindViews();
            }

            private void bindViews() {
                coinCountText = itemView.findViewById(R.id.tv_coin_count);
                priceText = itemView.findViewById(R.id.tv_coin_price);

                discountText = itemView.findViewById(R.id.discount_tv);
                hotIcon = itemView.findViewById(R.id.hot_icon);
                discountIcon = itemView.findViewById(R.id.discount_icon);
            }

            /**
             * Badges are exclusive, and discount takes precedence: a discount of 20 shows
             * "20%\noff" and hides the hot icon even if hot is 1. The hot icon shows only when
             * discount is 0 or less. Every branch sets all three views because holders are
             * recycled and would otherwise keep a previous row's badges.
             */
            void bind(VipProduct product) {
                coinCountText.setText(String.valueOf(product.coin));
                priceText.setText(product.getPayPrice());

                if (product.discount > 0) {
                    hotIcon.setVisibility(View.GONE);
                    discountIcon.setVisibility(View.VISIBLE);
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(product.discount + "%\noff");
                } else if (product.hot == 1) {
                    hotIcon.setVisibility(View.VISIBLE);
                    discountIcon.setVisibility(View.GONE);
                    discountText.setVisibility(View.GONE);
                } else {
                    discountText.setVisibility(View.GONE);
                    hotIcon.setVisibility(View.GONE);
                    discountIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    private RecyclerView recyclerView;
    ProductAdapter adapter;
    private TextView coinText;
    /**
     * Set to "ca_gppay" or "ca_paytm" by PurchaseCallback when a payment method is picked.
     */
    private String payChannel;

    private String babyId, fromPage;

    /**
     * Packs in server order; productIds holds each pack's productId in the same order and is the
     * id list sent to the billing query.
     */
    private List<VipProduct> products = new ArrayList<>();
    private List<String> productIds = new ArrayList<>();

    private PayTypeDialog.PurchaseListener listener;

    /**
     * Handles the server reply carrying the coin pack list, holding the dialog weakly like the
     * other callbacks.
     */
    private static class CoinsCallback implements retrofit2.Callback<GenericResponse<List<VipProduct>>> {

        private WeakReference<WalletDialog> owner;

        CoinsCallback(WalletDialog dialog) {
            owner = new WeakReference<>(dialog);
        }

        private WalletDialog getOwner() {
            return owner != null ? owner.get() : null;
        }

        @Override
        public void onFailure(retrofit2.Call<GenericResponse<List<VipProduct>>> call, Throwable t) {
            LogUtils.e("WalletDialog", t.getMessage());
        }

        @Override
        public void onResponse(retrofit2.Call<GenericResponse<List<VipProduct>>> call, retrofit2.Response<GenericResponse<List<VipProduct>>> response) {
            WalletDialog dialog = getOwner();
            if (dialog == null) {
                return;
            }

            GenericResponse<List<VipProduct>> responseData = response.body();
            // Only a body with a success flag and a non-null result fills the grid. A missing
            // body, a failed flag or a null result is routed to onFailure, which only logs the
            // message.
            if (responseData != null && responseData.isSuccess() && responseData.result != null) {
                dialog.showProducts(responseData.result);
                return;
            }

            onFailure(call, new Throwable("data is not success or null"));
        }
    }

    /**
     * fromPage and babyId travel in the argument bundle and are read back in onCreate; the
     * listener is held only in a field.
     */
    public static WalletDialog newInstance(String fromPage, String babyId, PayTypeDialog.PurchaseListener listener) {
        WalletDialog dialog = new WalletDialog();
        Bundle arguments = new Bundle();
        arguments.putString("from_page", fromPage);
        arguments.putString("attach_babyid", babyId);
        dialog.setArguments(arguments);
        dialog.setListener(listener);
        return dialog;
    }

    private void setCoinText(int coinCount) {
        coinText.setText(String.valueOf(coinCount));
    }

    private void initViews(View view) {
        view.findViewById(R.id.imv_back).setOnClickListener(this);

        coinText = view.findViewById(R.id.tv_coin_remain);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The column count of 3 must match the pos % 3 used by the item decoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ProductAdapter(getContext());
        // Each tap creates a new PurchaseCallback. The tap is ignored when the activity is gone or
        // finishing, because PayTypeDialog.start needs a live activity.
        adapter.setOnItemClickListener((itemView, position) -> {
            VipProduct product = adapter.getItem(position);
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            PayTypeDialog.start(activity, product, fromPage, babyId, new PurchaseCallback(this));
        });
        recyclerView.setAdapter(adapter);

        // Init item decoration.
        final int spacing = ScreenUtil.dpToPx(MeetCharmingApp.getAppContext(), 10.0F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Every cell gets bottom spacing, and only the third column also gets right
                // spacing. For example, position 5 gives column 2, so the cell gets right and
                // bottom offsets; position 4 gives column 1, so it gets only a bottom offset.
                int pos = parent.getChildLayoutPosition(view);
                int column = pos % 3;
                if (column == 2) {
                    outRect.set(0, 0, spacing, spacing);
                } else {
                    outRect.set(0, 0, 0, spacing);
                }
            }
        });
    }

    private void setListener(PayTypeDialog.PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the dialog's own pack list and rebuilds the id list in step with it. The grid first
     * shows whatever price each VipProduct already carries; store prices arrive later through
     * BillingQueryListener.
     */
    private void showProducts(List<VipProduct> products) {
        this.products.clear();
        this.products.addAll(products);

        productIds.clear();
        for (VipProduct product : this.products) {
            productIds.add(product.productId);
        }

        adapter.replaceAll(this.products);
        // "inapp" queries one-time in-app products, matching the coin packs.
        BillingManager.getInstance()
                .querySkuDetails("inapp", productIds, new BillingQueryListener(this));
    }

    private void refreshCoins() {
        coinText.setText(String.valueOf(UserSession.getBalance()));
    }

    /**
     * Matches packs to SKUs by product id, and the first matching SKU wins. Packs with no matching
     * SKU keep their current values, and a null or empty list returns without a redraw. VipProduct
     * objects are edited in place and then every row is redrawn.
     */
    private void applyPrices(List<SkuDetails> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (VipProduct product : products) {
            for (SkuDetails priceInfo : list) {
                if (TextUtils.equals(product.productId, priceInfo.getSku())) {
                    // getPrice is the store's formatted price string; getPriceAmountMicros is the
                    // price times 1,000,000, so 1.99 gives 1990000.
                    product.priceText = priceInfo.getPrice();
                    product.timestamp = priceInfo.getPriceAmountMicros();
                    product.currency = priceInfo.getPriceCurrencyCode();
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void loadCoinProducts() {
        UserApi api = ApiClient.createService(UserApi.class);
        api.fetchPayCurrencies("COIN", PrefStore.getCurrency())
                .enqueue(new CoinsCallback(this));
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imv_back) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingManager.getInstance().restorePurchases();

        Bundle arguments = getArguments();
        if (arguments != null) {
            babyId = arguments.getString("attach_babyid");
            fromPage = arguments.getString("from_page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_wallet_dialog, container);
        initViews(view);
        // The order matters here: the session balance is shown first, then overwritten by the
        // shared balance LiveData's current value when it has one.
        refreshCoins();
        // This runs after initViews because the response path calls showProducts, which uses the
        // adapter.
        loadCoinProducts();

        UserAssets assets = BalanceManager.getSharedInstance().getBalanceLiveData().getValue();
        if (assets != null) {
            setCoinText(assets.getCoin());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
