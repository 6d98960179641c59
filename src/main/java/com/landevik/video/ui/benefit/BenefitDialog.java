/*
 * Shows a full-screen offer for one discounted coin product, with a live countdown, and starts
 * payment when the pay button is tapped. The static tryShow and tryShowOnce gate display through
 * canShow and shouldSkip, which read per-user flags kept by BenefitManager. tryShowOnce also
 * applies a daily cap and a minimum gap in hours. The view binds to a fragment-scoped
 * BenefitViewModel, whose product, countdown and enabled-switch LiveData drive the layout. On
 * payment success the dialog clears those flags, removes the floating entry, launches the login
 * screen and reports success through the dismiss listener when it closes.
 */
package com.landevik.video.ui.benefit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.landevik.video.analytics.AppsFlyerHelper;
import com.landevik.video.config.CallChargeConfig;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.ui.login.LoginCharmingActivity;
import com.landevik.video.ui.my.PayTypeDialog;
import com.landevik.video.ui.my.PurchaseHelper;
import com.landevik.video.ui.widget.FloatWindowManager;
import com.video.charming.R;

import java.util.HashMap;

public class BenefitDialog extends DialogFragment {
    /**
     * Obtained per fragment in onCreateView, so it is separate from the activity-scoped instance
     * that FloatTag uses.
     */
    private BenefitViewModel viewModel;
    /**
     * Receives paySuccess in onDismiss and is cleared straight after, so it hears at most one
     * result.
     */
    private PayCallbacks.ResultListener dismissListener;
    /**
     * Called from the dialog's OnShowListener; tryShowOnce uses it to record a showing.
     */
    private PayCallbacks.ShowListener showListener;
    /**
     * Built on the first payment attempt and reused after that; cleared in onDismiss and
     * onDestroy.
     */
    private PayTypeDialog.PayCallback payCallback;
    /**
     * Set only by the payment success callback and passed to the dismiss listener.
     */
    private boolean paySuccess = false;
    /**
     * Sent as the source value in every analytics event this dialog tracks.
     */
    private String fromPage;

    /**
     * Both listeners are optional, and the fragment tag is the class name. They are set before
     * show(), so they are already in place when onCreateDialog installs the show listener.
     */
    private static void showDialog(FragmentActivity activity, FragmentManager manager, PayCallbacks.ResultListener resultListener, PayCallbacks.ShowListener showListener,
                                   String fromPage) {
        BenefitDialog dialog = new BenefitDialog();
        if (resultListener != null) {
            dialog.setDismissListener(resultListener);
        }
        if (showListener != null) {
            dialog.setShowListener(showListener);
        }
        dialog.setFromPage(fromPage);
        dialog.show(manager, BenefitDialog.class.getName());
    }

    private void setDismissListener(PayCallbacks.ResultListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private void setShowListener(PayCallbacks.ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Eligibility is checked again at tap time because the flags may have changed since the dialog
     * opened. When the check skips, no pay dialog opens and no click event is sent.
     */
    private void startPayment(VipProduct product) {
        if (shouldSkip()) return;
        if (payCallback == null) {
            payCallback = new PayTypeDialog.PayCallback() {
                @Override
                public void onFailed(int errorCode) {

                }

                @Override
                public void onSuccess() {
                    // This is set first so that the onDismiss triggered below reports true. The
                    // resets that follow make isBenefitEnabled and isFirstVisitAd false, so
                    // neither this dialog nor the floating entry appears again.
                    paySuccess = true;
                    //购买成功 关闭福利
                    BenefitManager.resetBenefitShown();
                    //解除首次引導
                    BenefitManager.setFirstVisitAd(false);
                    //移除已存在的浮窗
                    FloatWindowManager.getInstance().dismissByTarget(BenefitTag.class);
                    if (isVisible()) {
                        dismissAllowingStateLoss();
                    }
                    //拉起登錄
                    final Activity activity = getActivity();
                    // Login is launched only from a live activity; a finishing or detached
                    // fragment skips it.
                    if (activity != null && !activity.isFinishing()) {
                        LoginCharmingActivity.launchFromActivity(activity);
                    }
                    // Makes isFirstShow false, so shouldSkip blocks any later show or payment
                    // attempt.
                    BenefitManager.markDialogShown();
                    //更新本地缓存
                    MembershipStatus status = MembershipManager.getInstance().getCurrentStatus();
                    // A null status skips the local cache update; otherwise newUser is set and the
                    // status is saved.
                    if (status != null) {
                        status.newUser = true;
                        MembershipManager.getInstance().saveStatus(status);
                    }
                    //统计打点
                    HashMap<String, Object> posts = new HashMap<>();
                    posts.put("ca_k_from", fromPage);
                    AppsFlyerHelper.trackEvent("ca_benefit_pay_success", posts);
                }

                @Override
                public void onPayMethodsShown() {
                    // Both pay-method callbacks are handed to PurchaseHelper unchanged.
                    PurchaseHelper.onPayMethodsShown(this);
                }

                @Override
                public void onPayClicked() {
                    PurchaseHelper.onPayClicked(this);
                }

                @Override
                public void onPaytmSelected() {
                    //统计打点
                    HashMap<String, Object> posts = new HashMap<>();
                    posts.put("ca_k_from", fromPage);
                    posts.put("ca_paytype", "ca_paytm");
                    AppsFlyerHelper.trackEvent("ca_benefit_pay_type_click", posts);
                }

                @Override
                public void onGooglePaySelected() {
                    //统计打点
                    HashMap<String, Object> posts = new HashMap<>();
                    posts.put("ca_k_from", fromPage);
                    posts.put("ca_paytype", "ca_gppay");
                    AppsFlyerHelper.trackEvent("ca_benefit_pay_type_click", posts);
                }
            };
        }

        // The click event is tracked right after the pay dialog is requested, whatever the
        // payment's outcome.
        PayTypeDialog.showPayDialog(getActivity(), product, payCallback);

        //统计打点
        HashMap<String, Object> posts = new HashMap<>();
        posts.put("ca_k_from", fromPage);
        AppsFlyerHelper.trackEvent("ca_benefit_dialog_click", posts);
    }

    private void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * Checks run in order: the config switch, a live activity, user eligibility, and the fragment
     * manager's isStateSaved() being false.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (!BenefitManager.isConfigEnabled()) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (shouldSkip()) {
            return false;
        }
        // Once the activity has saved its state, show() would throw on commit, so a saved state
        // means the dialog is not shown.
        return !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * Passes no show listener, so unlike tryShowOnce it neither checks nor updates the daily count
     * and last show time.
     */
    public static boolean tryShow(FragmentActivity activity, PayCallbacks.ResultListener resultListener, String fromPage) {
        if (canShow(activity)) {
            showDialog(activity, activity.getSupportFragmentManager(), resultListener, null, fromPage);
            return true;
        }
        return false;
    }

    /**
     * The pay button stays disabled until a product arrives, so startPayment is never reached
     * without one.
     */
    private void bindViews(View rootView) {

        final View payButton = rootView.findViewById(R.id.pay);
        final TextView h = rootView.findViewById(R.id.timer_h);
        final TextView m = rootView.findViewById(R.id.timer_m);
        final TextView s = rootView.findViewById(R.id.timer_s);
        final TextView discount = rootView.findViewById(R.id.discount);
        final TextView paybtnCoin = rootView.findViewById(R.id.pay_btn_coin_num);
        final TextView paybtnCoinBonus = rootView.findViewById(R.id.pay_btn_coin_bonus_num);
        final TextView paybtnPrice = rootView.findViewById(R.id.pay_btn_price);
        payButton.setEnabled(false);
        // Only false is acted on; when the value is true, the product observer decides the button
        // state.
        viewModel.getBenefitEnabled().observe(getViewLifecycleOwner(), enabled -> {
            if (!enabled) {//开关如果关闭了 关闭Dialog
                payButton.setEnabled(enabled);
                dismissAllowingStateLoss();
            }
        });
        viewModel.getBenefitData().observe(getViewLifecycleOwner(), vipProduct -> {
            // Shows the discount as a percentage, so 40 becomes "40%". The click listener is
            // rebound on each update, so it carries the latest product, including prices the
            // billing query fills in later.
            discount.setText(String.valueOf(vipProduct.discount).concat("%"));
            paybtnCoin.setText(String.valueOf(vipProduct.coin));
            paybtnPrice.setText(vipProduct.getPayPrice());
            payButton.setEnabled(true);
            payButton.setOnClickListener(v -> startPayment(vipProduct));
            // With no bonus coins the whole bonus row is hidden rather than showing "0 free".
            if (vipProduct.give > 0) {
                paybtnCoinBonus.setText(String.valueOf(vipProduct.give).concat(" free"));
            } else {
                rootView.findViewById(R.id.free_coin_wrapper).setVisibility(View.GONE);
            }
        });

        viewModel.getCountdown().observe(getViewLifecycleOwner(), time -> {
            if (time != null) {
                // formatTime produces "HH:MM:SS", which splits into three parts; for example
                // "01:02:05" sets 01, 02 and 05. Shorter strings are padded with "00" on the left,
                // and any other length is ignored.
                final String[] split = time.split(":");
                switch (split.length) {
                    case 1: {
                        h.setText("00");
                        m.setText("00");
                        s.setText(split[0]);
                        break;
                    }
                    case 2: {
                        h.setText("00");
                        m.setText(split[0]);
                        s.setText(split[1]);
                        break;
                    }
                    case 3: {
                        h.setText(split[0]);
                        m.setText(split[1]);
                        s.setText(split[2]);
                        break;
                    }
                }
            }
        });
        // Closing here also runs onDismiss, so the listener receives paySuccess, which is false
        // unless a payment succeeded.
        rootView.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());

        // Opening the dialog sets the first-visit flag, which FloatTag.shouldDisplay requires; it
        // is written only when not already set.
        if (!BenefitManager.isFirstVisitAd()) {
            BenefitManager.setFirstVisitAd(true);
        }
    }

    /**
     * Any true result blocks both showing and paying. That happens when the benefit switch is off,
     * the dialog was marked shown, the balance is positive, or MembershipStatus.isNewer() returns
     * true.
     */
    private static boolean shouldSkip() {

        //开关如果关闭了 关闭弹窗
        if (!BenefitManager.isBenefitEnabled()) return true;

        //第一次展示 弹窗
        if (!BenefitManager.isFirstShow()) return true;

        //现存金額大于0 不显示
        if (UserSession.getBalance() > 0) return true;

        //是否为新会员
        return MembershipStatus.isNewer();
    }

    /**
     * Adds two limits on top of canShow, and shows only once the first-visit flag is set. The
     * stored daily count must be below appStartShowLimit, and at least appStartShowInterval hours
     * must have passed since the last show. With an interval of 2 the threshold is 7,200,000 ms,
     * so a show 3,600,000 ms ago returns false. A user with no stored time reads 0, which passes
     * the gap check.
     */
    public static boolean tryShowOnce(FragmentActivity activity, PayCallbacks.ResultListener resultListener, String fromPage) {
        if (canShow(activity)) {
            if (BenefitManager.isFirstVisitAd()) {
                CallChargeConfig config = BenefitManager.getConfig();
                final int dailyCount = BenefitManager.DailyShowStats.getDailyCount();
                if (dailyCount >= config.appStartShowLimit) return false;
                final long lastShowTime = BenefitManager.DailyShowStats.getLastShowTime();
                long duration = System.currentTimeMillis() - lastShowTime;
                if (duration < config.appStartShowInterval * 3600000F) return false;

                // The count and time are updated when the dialog actually shows, not when it is
                // requested; the new count is the value read above plus one.
                showDialog(activity, activity.getSupportFragmentManager(), resultListener, dialog -> {
                    //统计
                    BenefitManager.DailyShowStats.setDailyCount(dailyCount + 1);
                    BenefitManager.DailyShowStats.markLastShowTime();
                }, fromPage);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Super runs before the window edits, so DialogFragment has already set the content view.
        // The window is then stretched to the full display with a transparent background and 0.7
        // dimming.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                super.onActivityCreated(savedInstanceState);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final WindowManager.LayoutParams windowParams = window.getAttributes();
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                windowParams.dimAmount = 0.7f;  //设置背景昏暗度
                windowParams.width = displayMetrics.widthPixels;    //设置宽度
                windowParams.height = displayMetrics.heightPixels; //设置高度
                window.setAttributes(windowParams);
            }
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title; a window feature must be requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Consumes the back key, so the dialog closes only through the close button, a successful
        // payment or the benefit switch turning off.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        // Runs each time the dialog window is shown. The listener field is read once, so the null
        // check and the call use the same reference.
        dialog.setOnShowListener(dialogInterface -> {
            //统计
            HashMap<String, Object> posts = new HashMap<>();
            posts.put("ca_k_from", fromPage);
            AppsFlyerHelper.trackEvent("ca_benefit_dialog_show", posts);
            final PayCallbacks.ShowListener showListener = this.showListener;
            if (showListener != null) {
                showListener.onShow(dialogInterface);
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called before it is cleared, so each result is delivered once. Clearing
        // payCallback makes a later startPayment build a new one.
        final PayCallbacks.ResultListener listener = this.dismissListener;
        if (listener != null) {
            listener.onResult(paySuccess);
        }
        this.dismissListener = null;
        this.payCallback = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Drops the listener references on destroy as well as on dismiss.
        this.dismissListener = null;
        this.payCallback = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meet_dialog_new_user_benefit, container, false);
        // The view model must exist before bindViews, which observes its LiveData through the view
        // lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(BenefitViewModel.class);
        bindViews(rootView);
        return rootView;
    }
}
