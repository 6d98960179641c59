/*
 * Shows a full-screen offer dialog for one product and runs its purchase. Two static entry points
 * check canShow and their own limits. They then build the dialog with a show callback, and that
 * callback records the display in RepurchaseConfig only once the window appears. The view observes
 * the product list cached by RepurchaseManager through RepurchaseViewModel, binds the first
 * product, then refines its prices from the billing client's SKU details. A completed payment sets
 * success, dismisses the dialog, resets RepurchaseManager and opens LoginCharmingActivity;
 * onDismiss passes success to the result listener.
 */
package com.landevik.video.payment.promotion.repurchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landevik.video.config.AppStartPopupConfig;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.Resource;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.PurchaseHelper;
import com.video.charming.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class OldUserRepurchaseDialog extends DialogFragment {
    private PayCallbacks.ShowListener showListener;
    private RepurchaseViewModel viewModel;
    private TextView originalPrice;
    private TextView discount;
    private TextView payButtonPrice;
    private TextView newPrice;
    /**
     * Built on the first purchase click and reused after that; cleared in onDismiss and onDestroy.
     */
    private PayTypeDialog.PayCallback payCallback;
    private PayCallbacks.ResultListener listener;
    private View payButton;
    /**
     * Set only by the payment callback's onSuccess, so closing through the close button reports
     * false.
     */
    private boolean success = false;

    /**
     * Refuses when the remote switch is off, the activity is null or finishing, or the fragment
     * manager's isStateSaved() check is true.
     */
    private static boolean canShow(FragmentActivity fragmentActivity) {
        // DialogFragment.show commits a fragment transaction, which throws once the activity's
        // state has been saved.
        return RepurchaseConfig.isConfigEnabled() && fragmentActivity != null && !fragmentActivity.isFinishing() && !fragmentActivity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * First display: its show callback turns on the throttled flow and stores the first-time flag,
     * so afterwards RepurchaseConfig.isFirstTime is false and PaymentGate stops routing here.
     * Returns true as soon as show is called, whether or not the window later appears.
     */
    public static boolean showFirstTime(FragmentActivity fragmentActivity, PayCallbacks.ResultListener listener, String sceneKey) {
        if (canShow(fragmentActivity)) {
            showDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(), listener, dialogInterface -> {
                RepurchaseConfig.markFlowEnabled();
                RepurchaseConfig.markShown();
            }, sceneKey);
            return true;
        }
        return false;
    }

    /**
     * Listeners are set before show so they are in place when onCreateDialog and onDismiss read
     * them; the fragment manager tag is always the class name.
     */
    private static void showDialog(FragmentActivity fragmentActivity, FragmentManager supportFragmentManager, PayCallbacks.ResultListener listener, PayCallbacks.ShowListener showListener, String dialogName) {
        OldUserRepurchaseDialog repurchaseDialog = new OldUserRepurchaseDialog();
        if (listener != null) {
            repurchaseDialog.setPayListener(listener);
        }
        if (showListener != null) {
            repurchaseDialog.setShowListener(showListener);
        }
        if (!TextUtils.isEmpty(dialogName)) {
            repurchaseDialog.setTag(dialogName);
        }
        repurchaseDialog.show(supportFragmentManager, OldUserRepurchaseDialog.class.getName());
    }

    public static boolean showIfEligible(FragmentActivity fragmentActivity, PayCallbacks.ResultListener listener, String sceneKey) {
        if (canShow(fragmentActivity)) {
            AppStartPopupConfig configProvider = RepurchaseConfig.getRemoteConfig();
            int showCount = RepurchaseConfig.getShownCount();
            // The count starts at 0, so a limit of 3 allows three displays and a limit of 0 blocks
            // every display.
            if (showCount >= configProvider.appStartShowLimit) {
                return false;
            }
            // With no stored time the last time is 0, so the first check passes; an interval of 24
            // gives 86,400,000 ms between displays.
            long prevTime = RepurchaseConfig.getLastShownTime();
            // The interval is configured in hours.
            if (System.currentTimeMillis() - prevTime < configProvider.appStartShowInterval * 3.6E06F) {
                return false;
            }
            // Count and time are written only when the window actually shows, using the count read
            // above, so a dialog that never appears uses up no display.
            PayCallbacks.ShowListener onShown = dialogInterface -> {
                RepurchaseConfig.setShownCount(showCount + 1);
                RepurchaseConfig.recordShownTime();
            };
            showDialog(fragmentActivity, fragmentActivity.getSupportFragmentManager(), listener, onShown, sceneKey);
            return true;
        }
        return false;
    }

    private void setPayListener(PayCallbacks.ResultListener listener) {
        this.listener = listener;
    }

    private void setShowListener(PayCallbacks.ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Called first with the server's prices and again from matchProduct with store prices. The
     * discount label halves coin and adds " x2": coin 200 shows "100 x2".
     */
    private void bindProduct(VipProduct product) {
        this.payButtonPrice.setText(R.string.meet_dialog_freeone_benefit_btn);
        this.newPrice.setText(product.getPayPrice());
        this.discount.setText(String.valueOf(product.coin / 2).concat(" x2"));
        // Strike through the original price.
        this.originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        this.originalPrice.setText(product.getDisplayPrice());
    }

    /**
     * Looks for the SKU whose id equals productId. On a match it writes the store price, the
     * micros amount (as timestamp) and the currency code onto the product, then rebinds. The
     * product is the same object held in the manager's cached list, so that list changes too. With
     * a null, empty or unmatched list, the server prices stay on screen.
     */
    private void matchProduct(VipProduct product, List<SkuDetails> list) {
        if (list != null && !list.isEmpty()) {
            for (SkuDetails skuDetails : list) {
                if (!TextUtils.equals(product.productId, skuDetails.getSku())) {
                    continue;
                }
                product.formatPrice(skuDetails.getPriceCurrencyCode(), skuDetails.getPriceAmountMicros());
                product.priceText = skuDetails.getPrice();
                product.timestamp = skuDetails.getPriceAmountMicros();
                product.currency = skuDetails.getPriceCurrencyCode();
                bindProduct(product);
                break;
            }
        }
    }

    private void setTag(String tag) {
    }

    /**
     * Opens the payment-method dialog for the given product with the shared callback.
     */
    private void startPurchase(VipProduct product) {
        noOp();
        if (isTestMode()) {
            return;
        }
        if (payCallback == null) {
            payCallback = new PayTypeDialog.PayCallback() {
                @Override
                public void onPaytmSelected() {

                }

                @Override
                public void onPayClicked() {
                    PurchaseHelper.onPayClicked(this);
                }

                @Override
                public void onGooglePaySelected() {

                }

                @Override
                public void onPayMethodsShown() {
                    PurchaseHelper.onPayMethodsShown(this);
                }

                @Override
                public void onFailed(int error) {

                }

                @Override
                public void onSuccess() {
                    // Set before dismissing so that onDismiss reports true.
                    success = true;
                    // Dismisses only while the dialog is still visible; the state-loss variant
                    // also works after the activity has saved its state.
                    if (isVisible()) {
                        dismissAllowingStateLoss();
                    }
                    // reset saves the status as dismissed, which stops PaymentGate and shouldShow
                    // from offering this dialog again, and it discards the cached products.
                    RepurchaseManager.getInstance().reset();
                    // The activity is read after dismissing, and the launch is skipped when it is
                    // detached or finishing.
                    final Activity activity = OldUserRepurchaseDialog.this.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        LoginCharmingActivity.launchFromActivity(activity);
                    }
                }
            };
        }
        PayTypeDialog.showPayDialogWithTry(getActivity(), product, payCallback, true);
    }

    /**
     * observeProducts uses payButton and payButtonPrice, so it runs after all views are found;
     * viewModel must already be set by onCreateView.
     */
    private void bindViews(View view) {
        payButton = view.findViewById(R.id.pay);
        payButtonPrice = view.findViewById(R.id.pay_btn_price);
        newPrice = view.findViewById(R.id.new_price);
        originalPrice = view.findViewById(R.id.original_price);
        discount = view.findViewById(R.id.discount);
        observeProducts();
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    private void queryProducts(VipProduct product) {
        // Requests in-app SKU details for this one id; the reply arrives through
        // SkuDetailsCallback, possibly after the dialog has closed.
        BillingManager.getInstance().querySkuDetails("inapp", Collections.singletonList(product.productId), new SkuDetailsCallback(product, this));
    }

    private static boolean isTestMode() {
        return false;
    }

    private void observeProducts() {
        // Tied to the view lifecycle, so updates stop when the view is destroyed. LOADING disables
        // the pay button, SUCCESS binds a product and enables purchase, and ERROR or an empty list
        // shows the retry state. A null resource is ignored.
        viewModel.getProducts().observe(getViewLifecycleOwner(), resource -> {
            if (resource != null) {
                Resource.Status status = resource.getStatus();
                if (status == Resource.Status.LOADING) {
                    payButton.setEnabled(false);
                    OldUserRepurchaseDialog.this.payButtonPrice.setText(R.string.loading);
                } else if (status == Resource.Status.SUCCESS) {
                    List<VipProduct> products = resource.getData();
                    if (products == null || products.isEmpty()) {
                        showLoadError();
                        return;
                    }
                    // Only the first product is offered; the rest of the list is not used.
                    final VipProduct product = products.get(0);
                    bindProduct(product);
                    queryProducts(product);
                    // Replaces any retry listener left by showLoadError.
                    payButton.setOnClickListener(v -> startPurchase(product));
                    payButton.setEnabled(true);
                } else if (status == Resource.Status.ERROR) {
                    showLoadError();
                }
            }
        });
    }

    private void noOp() {

    }

    /**
     * Turns the pay button into a retry button: a click observes again, and RepurchaseManager
     * starts a new load only when its last value is missing or ERROR.
     */
    private void showLoadError() {
        Toast.makeText(getContext(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
        payButton.setOnClickListener(v -> observeProducts());
        payButton.setEnabled(true);
        payButtonPrice.setText(R.string.meet_network_error_retry_btn);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window gets a transparent background, a 70% dim and full-screen size (no title: see
        // onCreateDialog).
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                super.onActivityCreated(savedInstanceState);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                layoutParams.dimAmount = 0.7F;
                layoutParams.width = metrics.widthPixels;
                layoutParams.height = metrics.heightPixels;
                window.setAttributes(layoutParams);
            }
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title; a window feature must be requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Consume the back key so the dialog is only closed through its close button.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        // Forwards the window's show event to the caller's show listener, which is where the
        // display gets recorded.
        dialog.setOnShowListener(dialogInterface -> {
            if (showListener != null) {
                showListener.onShow(dialogInterface);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meet_dialog_old_user_repurchase, container, false);
        // The ViewModel is scoped to this fragment, but its LiveData comes from the
        // RepurchaseManager singleton, so products prefetched by refreshIfNeeded can be reused.
        viewModel = ViewModelProviders.of(this).get(RepurchaseViewModel.class);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Drops the callbacks so a destroyed fragment keeps no reference to the caller's listener.
        listener = null;
        payCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports the result once, and the listener is nulled right after, so a later onDismiss
        // reports nothing.
        if (listener != null) {
            listener.onResult(success);
        }
        listener = null;
        payCallback = null;
        super.onDismiss(dialog);
    }

    /**
     * Holds the dialog weakly so a slow billing reply does not keep a closed dialog in memory. The
     * result is applied only while the fragment is still added, because matchProduct writes to its
     * views.
     */
    private static class SkuDetailsCallback implements SkuDetailsResponseListener {
        private final VipProduct product;
        private WeakReference<OldUserRepurchaseDialog> dialogRef;

        public SkuDetailsCallback(VipProduct product, OldUserRepurchaseDialog dialog) {
            this.product = product;
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            if (dialogRef.get() != null && dialogRef.get().isAdded()) {
                dialogRef.get().matchProduct(product, list);
            }
        }
    }
}
