/*
 * Shows a modal that offers two coin packs when the user lacks coins for a video chat. It loads
 * the product list from the server and fills the two tiles. It then asks Play Billing for store
 * prices and overwrites the price text with them. Tapping a tile opens a pay-type dialog, and a
 * ProductPayCallback relays that dialog's events to the caller's PayCallback. When the user closes
 * the dialog or a payment fails, it first offers PaymentGate a stored pay record id. Async
 * listeners reach the dialog only through weak references and drop events once it is gone or
 * hidden.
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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.EventReportKt;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.payment.promotion.PaymentAnalytics;
import com.landevik.video.payment.promotion.PaymentGate;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.ui.benefit.BenefitManager;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.WalletDialog;
import com.landevik.video.utils.CommonConfigUtil;
import com.landevik.video.utils.LogUtils;
import com.landevik.video.utils.ScreenUtil;
import com.video.charming.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CoinNotEnoughDialog extends Dialog implements View.OnClickListener {

    /**
     * Caller's callback. It is package-visible so ProductPayCallback can read it, and every use
     * checks it for null first.
     */
    PayTypeDialog.PayCallback payCallback;

    private final String fromPage;
    private String babyId;
    /**
     * Stays null until fetchProducts succeeds. Only indexes 0 and 1 are shown, and onSkuDetails
     * changes these entries in place.
     */
    private List<VipProduct> products;
    /**
     * Ids of the products shown in the tiles. loadProducts rebuilds it and hands it to the SKU
     * detail query.
     */
    private List<String> selectedSkus = new ArrayList();

    private ViewGroup coin1Layout;
    private ViewGroup coin2Layout;
    private TextView titleMinNumber;
    private TextView titleCoinNumber;
    private TextView coin1Number;
    private TextView coin1Price;
    private TextView coin2Number;
    private TextView coin2Price;
    private TextView coin1Discount;
    private TextView coin2Discount;

    /**
     * Read from PrefStore when the dialog is built. It becomes -1 once PaymentGate shows its
     * dialog, so later tryRestorePurchase calls pass -1 instead of the stored id.
     */
    private long payRecordId;
    /**
     * Set when the pay-type dialog lists its methods. It swallows exactly one following onFailed
     * call and is then reset.
     */
    private boolean skipNextFailure = false;
    private WeakReference<FragmentActivity> activityRef;
    private WalletDialog walletDialog;

    public CoinNotEnoughDialog(FragmentActivity activity, PayTypeDialog.PayCallback payCallback, String fromPage, String babyId, String adtChannel) {
        super(activity, R.style.DialogStyle);
        BillingManager.getInstance().restorePurchases();
        // The counter is read before the possible clear below, so the value from before the clear
        // is kept.
        payRecordId = PrefStore.getKepcpCounter(CoinNotEnoughDialog.class.getName());
        if (BenefitManager.isFirstShow() && BenefitManager.isBenefitEnabled()) {
            PrefStore.clear(CoinNotEnoughDialog.class.getName());
        }
        configureWindow();
        activityRef = new WeakReference<>(activity);
        this.payCallback = payCallback;
        this.fromPage = fromPage;
        this.babyId = babyId;
        // Back press and outside taps are off, so the dialog closes only through the close icon, a
        // payment outcome, the more-products link or a failed fetch.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.meet_dialog_coin_not_enough);
        bindViews();
        // The request is async, so a tile tapped before the response arrives finds products null
        // and reports onFailed(-1).
        fetchProducts();
        HashMap<String, String> params = new HashMap<>();
        params.put("ca_baby_id", this.babyId);
        EventReportKt.trackShowWithParams("CoinNotEnough", params);
    }


    /**
     * Fills tile 1 from index 0 and tile 2 from index 1 if there is one. An empty or null list
     * dismisses the dialog without calling payCallback. The badge reads "N%OFF" when discount is
     * positive, for example discount 20 gives "20%OFF". Otherwise it reads "BEST" when hot is 1,
     * and in every other case it keeps its layout visibility.
     */
    private void loadProducts() {
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }
        // If the config is missing this dismisses the dialog, but the tiles below are still
        // filled.
        updatePriceView();
        // 初始化商品选择
        VipProduct product;
        product = products.get(0);
        selectedSkus.clear();
        if (product != null) {
            selectedSkus.add(product.productId);
            coin1Number.setText(String.valueOf(product.coin));
            coin1Price.setText(product.getPayPrice());
            if (product.discount > 0) {
                coin1Discount.setVisibility(View.VISIBLE);
                coin1Discount.setText(product.discount + "%OFF");
            } else {
                if (product.hot == 1) {
                    coin1Discount.setVisibility(View.VISIBLE);
                    coin1Discount.setText("BEST");
                }
            }
        }
        if (products.size() > 1) {
            product = products.get(1);
            if (product != null) {
                selectedSkus.add(product.productId);
                coin2Number.setText(String.valueOf(product.coin));
                coin2Price.setText(product.getPayPrice());
                if (product.discount > 0) {
                    coin2Discount.setVisibility(View.VISIBLE);
                    coin2Discount.setText(product.discount + "%OFF");
                } else {
                    if (product.hot == 1) {
                        coin2Discount.setVisibility(View.VISIBLE);
                        coin2Discount.setText("BEST");
                    }
                }
            }
        }
        // The tiles first show the server price. This query later replaces it through
        // SkuDetailsListener and onSkuDetails. A null entry adds no id, so the list can hold fewer
        // than two ids.
        BillingManager.getInstance().querySkuDetails("inapp", selectedSkus, new SkuDetailsListener(this));
    }

    /**
     * A null product reports onFailed(-1). If the activity is gone, the method only logs and no
     * callback fires. Otherwise it logs the click and opens PayTypeDialog with a callback tied to
     * this product id, so the later events carry the chosen product.
     */
    private void startPay(VipProduct product) {
        if (product == null) {
            if (payCallback != null) {
                payCallback.onFailed(-1);
            }
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            LogUtils.log("VideoCoinNotEnoughDialog", "start pay failed, because the context activity is finished!");
            return;
        }


        HashMap<String, String> params = new HashMap<>();
        params.put("ca_baby_id", this.babyId);
        params.put("ca_prod_id", product.productId);
        EventReportKt.trackClick("CoinNotEnough", params);

        PayTypeDialog.showPayDialogWithBabyIdDefault(activity, product, fromPage, babyId, new ProductPayCallback(this, product.productId));


    }


    /**
     * Passes payRecordId and a result callback to PaymentGate and returns whether the gate showed
     * its dialog. When it did, the final outcome reaches payCallback through onResult later, and
     * failedCode is passed on if that outcome is a failure.
     */
    private boolean tryRestorePurchase(int failedCode) {
        PayCallbacks.ResultCallback resultCallback = new PayCallbacks.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (payCallback != null) {
                    if (success) {
                        payCallback.onSuccess();
                    } else {
                        payCallback.onFailed(failedCode);
                    }
                }
            }
        };
        boolean result = PaymentGate.tryShowPayDialog(payRecordId, getActivity(), resultCallback, fromPage);
        if (result) {
            payRecordId = -1;
        }
        return result;
    }


    /**
     * The title shows videoChatPrice from the common config. A missing config dismisses the dialog
     * and reports -1, but the unit text is still set afterwards.
     */
    private void updatePriceView() {
        VideoChatConfig commonConfig = CommonConfigUtil.getCommonConfig();
        if (commonConfig != null) {
            titleCoinNumber.setText(String.valueOf(commonConfig.videoChatPrice));
        } else {
            dismiss();
            if (payCallback != null) {
                payCallback.onFailed(-1);
            }
        }
        titleMinNumber.setText(MeetCharmingApp.getInstance().getString(R.string.video_price_unit));
    }


    /**
     * Returns null after dismiss, because dismiss clears activityRef.
     */
    private FragmentActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Both tiles contain the same child ids, so each lookup runs inside its own tile layout rather
     * than on the whole dialog.
     */
    private void bindViews() {
        coin1Layout = findViewById(R.id.coin1);
        coin2Layout = findViewById(R.id.coin2);

        coin1Layout.setOnClickListener(this);
        coin2Layout.setOnClickListener(this);

        titleCoinNumber = findViewById(R.id.title_coin_number);
        titleMinNumber = findViewById(R.id.title_min_number);
        coin1Layout.findViewById(R.id.iv_coin).setVisibility(View.VISIBLE);
        coin1Number = coin1Layout.findViewById(R.id.coin_number);
        coin1Price = coin1Layout.findViewById(R.id.coin_price);
        coin1Discount = coin1Layout.findViewById(R.id.coin_discount);

        coin2Layout.findViewById(R.id.iv_coin).setVisibility(View.VISIBLE);
        coin2Number = coin2Layout.findViewById(R.id.coin_number);
        coin2Price = coin2Layout.findViewById(R.id.coin_price);
        coin2Discount = coin2Layout.findViewById(R.id.coin_discount);
        findViewById(R.id.close_icon).setOnClickListener(this);

        findViewById(R.id.tv_more_prodt).setOnClickListener(this);
    }

    /**
     * The width is 80% of the display width, so a 1080 px screen gives 864. Assigning flags
     * replaces any flags already set, leaving only FLAG_DIM_BEHIND.
     */
    private void configureWindow() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        View decorView = dialogWindow.getDecorView();
        decorView.getLayoutParams();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (ScreenUtil.getDisplayWidth() * 0.8F);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.7F;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(lp);
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread. Responses that arrive
     * after the dialog is hidden are ignored. An unsuccessful response or a null result leaves the
     * dialog open with empty tiles. A network error dismisses the dialog, and payCallback is not
     * called here.
     */
    private void fetchProducts() {
        ApiClient.create(UserApi.class)
                .getProductList("RRECHARGE", PrefStore.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse<List<VipProduct>>>() {
                    @Override
                    public void onSuccess(GenericResponse<List<VipProduct>> response) {
                        super.onSuccess(response);
                        if (!isShowing()) {
                            return;
                        }
                        if (response != null && response.isSuccess() && response.result != null) {
                            products = response.result;
                            loadProducts();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        e.printStackTrace();
                        if (!isShowing()) {
                            return;
                        }
                        dismiss();
                    }
                });
    }

    /**
     * Matches each product to a SkuDetails entry by id and copies the store price text, the price
     * in micros (stored in timestamp) and the currency code. It stops at the first match for each
     * product. A null or empty list keeps the server prices. Afterwards the price text of both
     * tiles is refreshed.
     */
    public void onSkuDetails(List<SkuDetails> skuDetailsList) {
        if (products == null || products.isEmpty()) {
            dismiss();
            return;
        }
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }

        for (VipProduct coinProduct : products) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (TextUtils.equals(coinProduct.productId, skuDetails.getSku())) {
                    coinProduct.priceText = skuDetails.getPrice();
                    coinProduct.timestamp = skuDetails.getPriceAmountMicros();
                    coinProduct.currency = skuDetails.getPriceCurrencyCode();
                    break;
                }
            }
        }
        VipProduct product = products.get(0);
        coin1Price.setText(product.getPayPrice());
        if (products.size() > 1) {
            product = products.get(1);
            coin2Price.setText(product.getPayPrice());
        }
    }

    /**
     * Clearing activityRef makes getActivity return null afterwards, so startPay and the
     * more-products link do nothing once the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        activityRef = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // If PaymentGate shows its dialog, this one closes and payCallback waits for the
            // gate's result. Otherwise it reports -1 and dismisses, but only when payCallback is
            // set; with a null callback the dialog stays open.
            case R.id.close_icon:
                if (!tryRestorePurchase(-1)) {
                    if (payCallback != null) {
                        payCallback.onFailed(-1);
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.coin1:
                // The border swap marks the chosen tile before payment starts. Tile 2 below does
                // the same with the colours reversed.
                coin1Layout.setBackground(MeetCharmingApp.getInstance().getResources().getDrawable(R.drawable.meet_vip_red_border));
                coin2Layout.setBackground(MeetCharmingApp.getInstance().getResources().getDrawable(R.drawable.meet_vip_gray_border));
                if (products == null || products.size() < 1) {
                    if (payCallback != null) {
                        payCallback.onFailed(-1);
                    }
                } else {
                    startPay(products.get(0));
                }
                break;
            case R.id.coin2:
                coin2Layout.setBackground(MeetCharmingApp.getInstance().getDrawable(R.drawable.meet_vip_red_border));
                coin1Layout.setBackground(MeetCharmingApp.getInstance().getDrawable(R.drawable.meet_vip_gray_border));
                if (products == null || products.size() < 2) {
                    if (payCallback != null) {
                        payCallback.onFailed(-1);
                    }
                } else {
                    startPay(products.get(1));
                }
                break;
            // The activity is kept in a local variable, so it can still show the wallet after
            // dismiss clears activityRef. The wallet receives the same payCallback, so the caller
            // is notified of its result.
            case R.id.tv_more_prodt:
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                walletDialog = WalletDialog.newInstance(fromPage, babyId, payCallback);
                dismiss();
                walletDialog.show(activity.getSupportFragmentManager(), "wallet_dialog");
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears BillingManager's listener once this dialog leaves the window.
        BillingManager.getInstance().clearListener();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Forwards SKU details only when the response code is 0, which is BillingResponseCode.OK in
     * Play Billing, and only when the dialog still exists and is showing. All other codes are
     * ignored.
     */
    private static class SkuDetailsListener implements SkuDetailsResponseListener {
        private WeakReference<CoinNotEnoughDialog> dialogRef;

        public SkuDetailsListener(CoinNotEnoughDialog dialog) {
            this.dialogRef = new WeakReference(dialog);
        }

        private CoinNotEnoughDialog getOwner() {
            return this.dialogRef != null ? this.dialogRef.get() : null;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            if (billingResult.getResponseCode() == 0) {
                CoinNotEnoughDialog owner = this.getOwner();
                if (owner == null) {
                    return;
                }
                if (owner.isShowing()) {
                    owner.onSkuDetails(skuDetailsList);
                    return;
                }
            }

        }
    }

    /**
     * Relays pay-type dialog events to the owning dialog's payCallback. It records the chosen pay
     * type so the click and success events can report it.
     */
    private static class ProductPayCallback implements PayTypeDialog.PayCallback {
        private WeakReference<CoinNotEnoughDialog> dialogRef;
        private String payType = "";
        private String productId = "";
        ProductPayCallback(CoinNotEnoughDialog dialog, String productId) {
            this.dialogRef = new WeakReference(dialog);
            this.productId = productId;
        }

        private CoinNotEnoughDialog getDialog() {
            return this.dialogRef != null ? this.dialogRef.get() : null;
        }

        @Override
        public void onPaytmSelected() {
            payType = "ca_paytm";
            CoinNotEnoughDialog dialog = this.getDialog();
            if (dialog == null) return;
            if (dialog.payCallback != null) {
                dialog.payCallback.onPaytmSelected();
            }
        }


        @Override
        public void onPayClicked() {


            HashMap<String, String> params = new HashMap<>();
            params.put("ca_k_from", "CoinNotEnough");
            params.put("ca_baby_id", this.dialogRef.get().babyId);
            params.put("ca_prod_id", productId);
            params.put("ca_paytype", payType);
            PaymentAnalytics.sendButtonEvent("CoinNotEnough", params);
        }

        @Override
        public void onGooglePaySelected() {
            payType = "ca_gppay";
            CoinNotEnoughDialog dialog = this.getDialog();
            if (dialog == null) return;
            if (dialog.payCallback != null) {
                dialog.payCallback.onGooglePaySelected();
            }
        }


        /**
         * The flag makes the next onFailed call return early without reporting or dismissing.
         */
        @Override
        public void onPayMethodsShown() {
            CoinNotEnoughDialog dialog = this.getDialog();
            if (dialog == null) return;
            dialog.skipNextFailure = true;
        }

        /**
         * Unless that one failure is skipped, PaymentGate gets the first chance to respond. Only
         * if the gate shows nothing is the code reported and the dialog dismissed. Otherwise the
         * gate's own result reaches payCallback.
         */
        @Override
        public void onFailed(int code) {
            CoinNotEnoughDialog dialog = this.getDialog();
            if (dialog == null) return;
            if (dialog.skipNextFailure) {
                dialog.skipNextFailure = false;
                return;
            }
            if (!dialog.tryRestorePurchase(code)) {
                if (dialog.payCallback != null) {
                    dialog.payCallback.onFailed(code);
                }
                dialog.dismiss();
            }
        }

        @Override
        public void onSuccess() {
            CoinNotEnoughDialog dialog = this.getDialog();
            if (dialog == null) return;

            // The success event is sent before the caller is told, and it carries the pay type
            // recorded by the earlier selection events.
            HashMap<String, String> params = new HashMap<>();
            params.put("ca_k_from", "CoinNotEnough");
            params.put("ca_baby_id", this.dialogRef.get().babyId);
            params.put("ca_prod_id", productId);
            params.put("ca_paytype", payType);
            PaymentAnalytics.sendPaySuccessEvent("CoinNotEnough", params);


            // The dialog is dismissed only when payCallback is set. With a null callback it stays
            // open after a successful payment.
            if (dialog.payCallback != null) {
                dialog.payCallback.onSuccess();
                dialog.dismiss();
            }
        }
    }
}
