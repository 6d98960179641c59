/*
 * Shows a one-product coin recharge dialog and routes the purchase result back to a
 * PayTypeDialog.PayCallback. Construction fetches the product list for the WRECHARGE scene.
 * ProductsCallback stores that list and calls updateProducts, which draws the first product and
 * asks BillingManager for its store details. ProductsListener then hands those details to
 * onBillingDetails to replace the server price. Tapping the product opens PayTypeDialog through
 * PurchaseCallback, which forwards each outcome to payListener. The nested callbacks hold the
 * dialog weakly, so pending network or billing replies do not keep it alive.
 */
package com.landevik.video.ui.videochat;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.PurchaseHelper;
import com.landevik.video.ui.my.WalletDialog;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeDialog extends Dialog implements View.OnClickListener {

    /**
     * Server products in server order; only index 0 is displayed and purchased, and a null or
     * empty list makes updateProducts and onBillingDetails dismiss the dialog.
     */
    private List<VipProduct> products;
    /**
     * SKUs sent to the billing query; updateProducts clears it and then adds only the first
     * product's id.
     */
    private List<String> selectedSkus = new ArrayList<>();
    private TextView coinNumberText;

    private TextView priceText;
    private TextView priceDescText;
    /**
     * Weak so the dialog does not keep its activity alive; dismiss sets it to null, after which
     * getHostActivity returns null.
     */
    private WeakReference<FragmentActivity> activityRef;

    private TextView discountText;
    private ImageView hotIcon;

    /**
     * Receives the final result; every use in this class checks it for null first.
     */
    PayTypeDialog.PayCallback payListener;

    private WalletDialog walletDialog;
    private final String from;
    private String babyId;
    private ViewGroup coinContainer;
    /**
     * Set by PurchaseCallback to a tag for the chosen pay method.
     */
    private String payChannel;

    public RechargeDialog(FragmentActivity activity,
            PayTypeDialog.PayCallback payListener, String from,
            String babyId) {
        super(activity, R.style.DialogStyle);
        BillingManager.getInstance().restorePurchases();
        configureWindow();
        activityRef = new WeakReference<>(activity);
        this.payListener = payListener;
        this.from = from;
        this.babyId = babyId;
        // Back press and outside taps cannot close it, so it closes only through onClick, through
        // PurchaseCallback, or after a failed or empty product load.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.meet_dialog_recharge);
        bindViews();
        // The request is asynchronous, and the product views stay unfilled until ProductsCallback
        // delivers the list.
        requestProducts();
    }

    /**
     * Fills the views from products.get(0) and then queries the store for that product's SKU; the
     * billing reply arrives later on ProductsListener.
     */
    private void updateProducts() {
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }

        VipProduct product1 = products.get(0);
        selectedSkus.clear();

        if (product1 != null) {
            priceText.setText(product1.getPayPrice());
            selectedSkus.add(product1.productId);
            coinNumberText.setText(String.valueOf(product1.coin));
            // Example: discount 30 shows the discount icon and the text "30%\noff", while discount
            // 0 with hot 1 shows the other icon and leaves discountText visibility as it was. Any
            // other combination hides both views.
            if (product1.discount > 0) {
                hotIcon.setVisibility(View.VISIBLE);
                hotIcon.setImageResource(R.drawable.meet_vip_discount_icon);
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(product1.discount + "%\noff");
            } else if (product1.hot == 1) {
                hotIcon.setVisibility(View.VISIBLE);
                hotIcon.setImageResource(R.drawable.meet_vip_new_best_icon);
            } else {
                discountText.setVisibility(View.GONE);
                hotIcon.setVisibility(View.GONE);
            }
        }

        // "inapp" is the billing library's SKU type for one-time products, and the listener holds
        // this dialog only weakly.
        BillingManager.getInstance().querySkuDetails("inapp", selectedSkus,
                new ProductsListener(this));
    }

    /**
     * A null product reports -1 to payListener, whereas a missing host activity (after dismiss or
     * collection) only logs and sends no callback.
     */
    private void startPurchase(VipProduct product) {
        if (product == null) {
            if (payListener != null) {
                payListener.onFailed(-1);
            }
            return;
        }
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            LogUtils.log("RechargeDialog",
                    "start pay failed, because the context activity is finished!");
            return;
        }
        // PurchaseCallback is passed instead of payListener, so results come back through this
        // dialog and dismiss it after being forwarded.
        com.landevik.video.ui.my.PayTypeDialog.showPayDialogWithBabyId(
                activity,
                product,
                from,
                babyId,
                new PurchaseCallback(this));

    }

    private FragmentActivity getHostActivity() {
        if (activityRef != null) {
            return activityRef.get();
        } else {
            return null;
        }
    }

    private void bindViews() {
        coinContainer = findViewById(R.id.coin1);
        coinContainer.setOnClickListener(this);
        priceDescText = findViewById(R.id.price_desc);
        // The tip string resource is formatted with the integer 2 as its argument.
        priceDescText.setText(
                MeetCharmingApp.getContext().getString(R.string.video_recharge_tip, 2));

        coinNumberText = findViewById(R.id.coin1_coin_number);
        priceText = findViewById(R.id.coin1_price);
        priceText.setOnClickListener(this);
        discountText = findViewById(R.id.discount_tv);
        hotIcon = findViewById(R.id.hot_icon);
        // The close icon and the more-products link both go through onClick, which tells them
        // apart by view id.
        findViewById(R.id.close_icon).setOnClickListener(this);
        findViewById(R.id.tv_more_prodt).setOnClickListener(this);
    }

    /**
     * Sizes the window to 80% of the display width and full height, centered and dimmed to 0.7.
     * Example: a 1080 px wide display gives 864. Assigning flags replaces all of the window's
     * existing flags with FLAG_DIM_BEHIND alone.
     */
    private void configureWindow() {
        Window wnd = getWindow();
        if (wnd == null) {
            return;
        }

        wnd.getDecorView().getLayoutParams();
        wnd.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = wnd.getAttributes();
        lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.8f);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.7f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.RGBA_8888;

        wnd.setAttributes(lp);
    }

    private void requestProducts() {
        UserApi userApi = ApiClient.createService(UserApi.class);
        // The request runs on the io scheduler and its reply is delivered on the main thread,
        // because ProductsCallback writes to views.
        userApi
                .fetchPayCurrenciesByScene("WRECHARGE", PrefStore.getCurrency())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ProductsCallback(this));
    }

    /**
     * For each product, copies the price, price micros and currency code from the first entry whose
     * SKU equals productId.
     * Null or empty details leave the server values untouched. Only the first product's price is
     * redrawn.
     */
    public void onBillingDetails(List<SkuDetails> details) {
        // An absent product list at this point also closes the dialog, which matches
        // updateProducts.
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }
        if (details != null && !details.isEmpty()) {
            for (VipProduct item : products) {
                for (SkuDetails detail : details) {
                    if (TextUtils.equals(item.productId, detail.getSku())) {
                        item.priceText = detail.getPrice();
                        item.timestamp = detail.getPriceAmountMicros();
                        item.currency = detail.getPriceCurrencyCode();
                        break;
                    }
                }
            }
            VipProduct product1 = products.get(0);
            priceText.setText(product1.getPayPrice());
        }
    }

    /**
     * Nulling activityRef after super.dismiss makes later startPurchase calls and more-products
     * clicks return early.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        activityRef = null;
    }

    @Override
    public void onClick(View v) {
        // Close and more-products break out to the shared dismiss at the end. Coin1 and unknown
        // ids return instead, so tapping the product keeps the dialog open until PurchaseCallback
        // dismisses it.
        switch (v.getId()) {
            case R.id.close_icon:
                if (payListener != null) {
                    // Closing is reported as failure code -1, the same code that is used when no
                    // product is available.
                    payListener.onFailed(-1);
                }
                break;

            case R.id.coin1:
                coinContainer
                        .setBackground(MeetCharmingApp.getContext().getResources()
                                .getDrawable(R.drawable.meet_vip_red_border));
                // With no loaded products the tap only reports -1 and leaves the dialog open.
                if (products == null || products.size() < 1) {
                    if (payListener != null) {
                        payListener.onFailed(-1);
                    }
                } else {
                    startPurchase(products.get(0));
                }
                return;

            case R.id.tv_more_prodt:
                FragmentActivity hostActivity = getHostActivity();
                // A missing or finishing host returns before the shared dismiss, so the dialog
                // stays open in that case.
                if (hostActivity == null || hostActivity.isFinishing()) {
                    return;
                }
                // The wallet gets the same from, babyId and payListener, so its result still
                // reaches the original caller after this dialog is gone.
                walletDialog =
                        WalletDialog.newInstance(from, babyId, payListener);
                walletDialog.show(hostActivity.getSupportFragmentManager(), "wallet_dialog");
                break;

            default:
                return;

        }
        dismiss();
    }

    /**
     * Detaching follows every dismiss path, so the billing manager's listener is cleared however
     * the dialog closes.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BillingManager.getInstance().clearListener();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Forwards pay results to the dialog's payListener through a weak reference, so a pending pay
     * flow does not keep the dialog alive. onFailed and onSuccess dismiss the dialog only when a
     * listener exists. If the dialog has been collected, the result callbacks return without doing
     * anything.
     */
    private static class PurchaseCallback implements PayTypeDialog.PayCallback {

        private WeakReference<RechargeDialog> dialogRef;

        PurchaseCallback(RechargeDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        private RechargeDialog getHost() {
            if (dialogRef != null) {
                return dialogRef.get();
            } else {
                return null;
            }
        }

        @Override
        public void onPayClicked() {
            // Passes this callback, not the dialog, to PurchaseHelper.
            PurchaseHelper.onPayClicked(this);
        }

        @Override
        public void onPayMethodsShown() {
            PurchaseHelper.onPayMethodsShown(this);
        }

        @Override
        public void onFailed(int errorCode) {
            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }

            PayTypeDialog.PayCallback listener = dialog.payListener;
            if (listener != null) {
                listener.onFailed(errorCode);
                dialog.dismiss();
            }
        }

        @Override
        public void onSuccess() {
            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }

            PayTypeDialog.PayCallback listener = dialog.payListener;
            if (listener != null) {
                listener.onSuccess();
                dialog.dismiss();
            }
        }

        @Override
        public void onGooglePaySelected() {
            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }

            PayTypeDialog.PayCallback listener = dialog.payListener;
            if (listener != null) {
                listener.onGooglePaySelected();
            }
            // The channel tag is recorded after forwarding, even when no listener is set.
            dialog.payChannel = "ca_gppay";
        }

        @Override
        public void onPaytmSelected() {
            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }

            PayTypeDialog.PayCallback listener = dialog.payListener;
            if (listener != null) {
                listener.onPaytmSelected();
            }
            dialog.payChannel = "ca_paytm";
        }
    }

    /**
     * Holds the dialog weakly so a slow billing reply cannot keep it alive.
     */
    private static class ProductsListener implements SkuDetailsResponseListener {

        private WeakReference<RechargeDialog> activityRef;

        public ProductsListener(RechargeDialog activity) {
            activityRef = new WeakReference<>(activity);
        }

        private RechargeDialog getHost() {
            if (activityRef != null) {
                return activityRef.get();
            } else {
                return null;
            }
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            // 0 is the billing library's OK response code; other codes, or a dialog that is hidden
            // or collected, drop the reply and leave the server price shown.
            if (responseCode == 0) {
                RechargeDialog dialog = getHost();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBillingDetails(skuDetailsList);
                }
            }
        }
    }

    /**
     * Receives the server product list on the main thread. A successful response with a non-null
     * result is stored and drawn with updateProducts. Any other response, and any error, dismisses
     * the dialog without notifying payListener.
     */
    private static class ProductsCallback extends SimpleObserver<GenericResponse<List<VipProduct>>> {

        private WeakReference<RechargeDialog> dialogRef;

        ProductsCallback(RechargeDialog dialog) {
            super();
            dialogRef = new WeakReference<>(dialog);
        }

        private RechargeDialog getHost() {
            if (dialogRef != null) {
                return dialogRef.get();
            } else {
                return null;
            }
        }

        @Override
        public void onNext(GenericResponse<List<VipProduct>> listGenericResponse) {
            // The base observer's handling runs first, before the host check.
            super.onNext(listGenericResponse);

            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }

            if (listGenericResponse != null && listGenericResponse.isSuccess() && listGenericResponse.result != null) {
                dialog.products = listGenericResponse.result;
                dialog.updateProducts();
            } else {
                dialog.dismiss();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            RechargeDialog dialog = getHost();
            if (dialog == null) {
                return;
            }
            dialog.dismiss();
        }
    }
}
