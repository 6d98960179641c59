/*
 * Shows a bottom sheet that sells one VipProduct, either through Google Play Billing or through
 * the pay channel PayChannelRegistry reports, and tells a PayCallback what the user does and how
 * it ends. The Google path goes startGooglePurchase, SkuDetailsCallback, launchBillingFlow,
 * PurchaseResultCallback, onPurchasesUpdated, a server check, then acknowledge or consume, and
 * ends in onPaySuccess or onBillingError; each billing callback holds the sheet weakly. The
 * channel path goes startPayMethodPayment, then waits for an EventBus Integer 4, which onEvent
 * turns into a success. When onCreate's version and channel check calls for it, an empty layout
 * starts the Google purchase at once. Closing a normal sheet with the channel preselected and the
 * try offer allowed makes onDestroy show a second sheet in type_try mode.
 */
package com.landevik.video.ui.my;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.AppsFlyerHelper;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.im.RongImHelper;
import com.landevik.video.im.image.BusRegistry;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.ApiException;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.api.PayApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PurchaseInfo;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.pay.BasePayChannel;
import com.landevik.video.pay.PayChannelRegistry;
import com.landevik.video.ui.benefit.BenefitManager;
import com.landevik.video.ui.dialog.BindingDialog;
import com.landevik.video.utils.DeviceInfo;
import com.landevik.video.utils.ScreenUtil;
import com.landevik.video.utils.webcontext.ThreadUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.video.charming.R;

import events.core.analytics.api.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayTypeDialog extends BottomSheetDialogFragment {
	/**
	 * Recorded by show() and cleared at the end of onDestroy; the try offer shows the follow-up
	 * sheet on it.
	 */
	private FragmentManager parentFragmentManager;

	/**
	 * True when the normal layout preselected the pay channel; one of the try offer's conditions.
	 */
	private boolean paytmSelected;
	/**
	 * Set by finalizePaySuccess, so a sheet that succeeded never offers the try sheet.
	 */
	private boolean paySucceeded;
	/**
	 * Set by the show factories after creation and not kept in the arguments, so it is false in a
	 * re-created sheet and in one from showPayDialogWithBabyId.
	 */
	private boolean tryEligible;
	/**
	 * True only after a pay-channel payment starts; it lets the code-4 event in onEvent count as a
	 * success.
	 */
	private boolean awaitingPayResult = false;
	
	/**
	 * The channel name used in tracking; null until a payment starts.
	 */
	private String payType;
	/**
	 * Replaced in onCreate by a non-empty from_page argument.
	 */
	private String fromPage = "other";
	private String attachBabyid;
	/**
	 * Either "type_normal" or "type_try". Only showTryOfferIfEligible sets "type_try", on the
	 * follow-up sheet it creates, and the mode lives only in this field.
	 */
	private String payMode = "type_normal";
	/**
	 * Name of the second click event tracked by onPayButtonClick. It stays null in the simple and
	 * try layouts.
	 */
	private String pendingClickEvent = null;
	/**
	 * Set only in the normal layout; onDestroy offers the try sheet only when it is true.
	 */
	private boolean payChannelAvailable = false;

	/**
	 * Decided once in onCreate. It picks the empty layout, no dimming, and an immediate Google
	 * purchase.
	 */
	private boolean useSimpleLayout = false;

	/**
	 * The current channel from PayChannelRegistry, read in onViewCreated; it may be null.
	 */
	private BasePayChannel payMethod;
	private BindingDialog loadingDialog;
	private VipProduct productInfo;
	/**
	 * Given only by showSubscriptionDialog; non-null means a subscription already exists.
	 */
	private PurchaseInfo subscriptionInfo;
	/**
	 * Not in the arguments, so a sheet the system re-creates has none; every use checks for null.
	 */
	private PayCallback payCallback;

	/**
	 * fromPage may be null, in which case onCreate keeps "other".
	 */
	private static PayTypeDialog createInstance(VipProduct product, String fromPage, PayCallback callback) {
		return createInstanceWithBabyId(product, fromPage, null, callback);
	}

	private static PayTypeDialog createInstanceWithBabyId(VipProduct vipProduct, String sourcePage, String babyIdValue, PayCallback callback) {
		// Product, page and baby id go in the arguments so they survive re-creation. The callback
		// is only a field, so a re-created sheet has none.
		Bundle bundle = new Bundle();
		bundle.putSerializable(VipProduct.class.getSimpleName(), vipProduct);
		bundle.putString("from_page", sourcePage);
		bundle.putString("attach_babyid", babyIdValue);
		PayTypeDialog dialog = new PayTypeDialog();
		dialog.setArguments(bundle);
		dialog.setPayCallback(callback);
		return dialog;
	}

	private void setSubscriptionInfo(PurchaseInfo info) {
		this.subscriptionInfo = info;
	}

	private void setPayCallback(PayCallback callback) {
		this.payCallback = callback;
	}

	private void setPayMode(String mode) {
		this.payMode = mode;
	}
	/**
	 * Exceptions from dismissing are swallowed, so the many callers can close the sheet without
	 * checking its state first.
	 */
	@Override
	public void dismissAllowingStateLoss() {
		try {
			super.dismissAllowingStateLoss();
		} catch (Exception ignored) {
		}
	}

	private boolean hasSubscription() {
		// True only when a subscription product is shown and a current subscription was passed in,
		// as showSubscriptionDialog does.
		return productInfo != null && productInfo.isVipSub() && subscriptionInfo != null;
	}

	/**
	 * Skipped when the sheet or its activity is going away; the dialog is built once and reused.
	 */
	private void showLoadingDialog() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || !isAdded()) {
			return;
		}
		if (loadingDialog == null) {
			BindingDialog.Builder loadingBuilder = new BindingDialog.Builder(activity);
			loadingBuilder.setLayoutRes(R.layout.meet_dialog_loading);
			loadingBuilder.setHeight(300);
			loadingBuilder.setWidth(300);
			loadingBuilder.setCancelOnTouchOutside(false);
			loadingDialog = loadingBuilder.build();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Channels other than the three listed track nothing; in these files it is only ever called
	 * with "ca_gppay".
	 */
	private void trackPayClick(String attachChannel) {
		String eventName = null;
		if (attachChannel.equals("ca_gppay")) {
			eventName = "ca_click_gppay";
		} else if (attachChannel.equals("ca_paytm")) {
			eventName = "ca_click_paytm";
		} else if(attachChannel.equals("ca_payshare")){
			eventName = "ca_click_payshare";
		}
		if (eventName != null) {
			AppsFlyerHelper.trackEvent(eventName, null);
		}
	}
	
	/**
	 * paytype is used as the event name. The channel recorded is the payType field, set when a
	 * payment starts.
	 */
	private void trackPayEvent(String paymode, String paytype) {
		HashMap<String,Object> map = new HashMap<>();
		map.put("ca_paytype", payType);
		map.put("ca_baby_id", attachBabyid);
		map.put("ca_k_from", fromPage);
		map.put("ca_price", productInfo.getPayPrice());
		map.put("ca_prod_id", productInfo.productId);
		AppsFlyerHelper.trackEvent(paytype, map);
	}
	
	private void onPayStarted(String attachChannel) {
		
	}

	/**
	 * Leaves the dialog alone when the activity is finishing or the sheet is detached.
	 */
	private void dismissLoading() {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (isAdded()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * The caller hears the failure before the sheet closes, and the membership is refreshed either
	 * way.
	 */
	private void handlePayFailure(int code) {
		if (payCallback != null) {
			payCallback.onFailed(code);
		}
		// Only the normal sheet closes on failure; a type_try sheet stays open so the user can try
		// again.
		if ("type_normal".equals(payMode)) {
			dismissAllowingStateLoss();
		}
		MembershipManager.getInstance().refresh();
	}

	/**
	 * Finalizing first lets payCallback hear of the success before the sheet closes; the success
	 * event goes out last.
	 */
	private void onPaySuccess() {
		finalizePaySuccess();
		showToast(R.string.meet_pay_success);

		if ("type_try".equals(payMode)) {
			trackPayEvent("ca_k_try_pay", "ca_try_paysuccess");
		} else {
			trackPayEvent("ca_m_pay", "ca_paysuccess");
		}
		dismissAllowingStateLoss();
		BusRegistry.post(4);
		onPayStarted("gp_sc");
	}

	/**
	 * Shared by the Google success, the already-owned case and the code-4 pay-channel success. It
	 * records the success, tells the caller, tracks it, refreshes the membership, and fetches an
	 * IM token when the session has none.
	 */
	private void finalizePaySuccess() {
		paySucceeded = true;

		if (!this.skipResultUi) {
			BenefitManager.resetBenefitShown();
			BenefitManager.setFirstVisitAd(false);
		}

		if (payCallback != null) {
			payCallback.onSuccess();
		}
		EventTracker.getInstance().track("pay_success");
		EventTracker.getInstance().track("pay_success_" + this.payType);
		MembershipManager.getInstance().refresh();

		if (!UserSession.hasRongCloudTk()) {
			RongImHelper.fetchImToken();
		}

		// The first-pay flag is kept per user id and defaults to true, so pay_uv_success is
		// tracked at most once per user, and never for a legacy version.
		String prefKey = "k_first_pay_" + UserSession.getUserId();
		if (PrefStore.getBooleanPref(prefKey, true) && !UserSession.isLegacyVersion()) {
			PrefStore.putBooleanPref(prefKey, false);
			EventTracker.getInstance().track("pay_uv_success");
		}
	}

	private void handleAlreadyOwned() {
		// Posted to the main thread because it touches dialogs and toasts. An already-owned item
		// is treated as a success.
		ThreadUtils.postMain(() -> {
			dismissLoading();
			showToast(R.string.meet_pay_item_already_owned);
			finalizePaySuccess();
			dismissAllowingStateLoss();
			BusRegistry.post(4);
		});
	}

	/**
	 * Called by SkuDetailsCallback, and the outcome comes back through PurchaseResultCallback. If
	 * the activity is gone, nothing launches and the loading dialog stays.
	 */
	public void launchBillingFlow(SkuDetails skuDetails, PurchaseInfo currentSub) {
		Activity activity = getActivity();
		if (activity != null && !activity.isFinishing()) {
			BillingManager.getInstance().launchPurchaseFlow(activity, skuDetails, currentSub, new PurchaseResultCallback(this));
		}
	}

	/**
	 * Runs only after the server accepted the purchase. Subscriptions are acknowledged and kept;
	 * other products are consumed so the same product id can be bought again. Success is reported
	 * only from the acknowledge or consume callback.
	 */
	private void acknowledgeOrConsume(Purchase purchase) {
		// The loading dialog is closed before the asynchronous acknowledge or consume starts.
		dismissLoading();
		if (productInfo.isVipSub()) {
			AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
			acknowledgeBuilder.setPurchaseToken(purchase.getPurchaseToken());
			AcknowledgePurchaseParams acknowledgeParams = acknowledgeBuilder.build();
			BillingManager.getInstance().acknowledgeAsync(acknowledgeParams, new AcknowledgeCallback(this, purchase));
		} else {
			ConsumeParams.Builder consumeBuilder = ConsumeParams.newBuilder();
			consumeBuilder.setPurchaseToken(purchase.getPurchaseToken());
			ConsumeParams consumeParams = consumeBuilder.build();
			BillingManager.getInstance().consumePurchase(consumeParams, new ConsumeCallback(this, purchase));
		}
	}

	public void onBillingError(BillingResult result) {
		// Runs on the main thread, and the failure code passed on is result.getResponseCode().
		ThreadUtils.postMain(() -> {
			dismissLoading();
			showToast(R.string.meet_pay_failed);
			handlePayFailure(result.getResponseCode());
		});
	}

	/**
	 * The application context lets the toast appear even after the sheet has been detached.
	 */
	private void showToast(int resId) {
		Toast.makeText(MeetCharmingApp.getInstance(), resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Must be set before the sheet closes, because onDestroy reads it for the try offer.
	 */
	public void setTryEligible(boolean isFreeTryEnabled) {
		this.tryEligible = isFreeTryEnabled;
	}

	/**
	 * No page is passed and no try offer is allowed.
	 */
	public static void showPayDialog(FragmentActivity activity, VipProduct product, PayCallback callback) {
		showPayDialogFromPage(activity, product, null, callback, false);
	}

	public static void showPayDialogWithTry(FragmentActivity activity, VipProduct product, PayCallback callback, boolean isFreeTryEnabled) {
		showPayDialogFromPage(activity, product, null, callback, isFreeTryEnabled);
	}

	/**
	 * The try flag is set after creation and before show, so it is in place before the sheet's
	 * lifecycle starts.
	 */
	public static void showPayDialogFromPage(FragmentActivity activity, VipProduct product, String fromPage, PayCallback callback, boolean isFreeTryEnabled) {
		PayTypeDialog dialog = createInstance(product, fromPage, callback);
		dialog.setTryEligible(isFreeTryEnabled);
		dialog.show(activity.getSupportFragmentManager(), PayTypeDialog.class.getSimpleName());
	}

	/**
	 * Leaves tryEligible false, so this sheet never offers the try sheet.
	 */
	public static void showPayDialogWithBabyId(
			FragmentActivity activity,
			VipProduct product,
			String fromPage,
			String attachBabyid,
			PayCallback callback) {
		PayTypeDialog dialog = createInstanceWithBabyId(product, fromPage, attachBabyid, callback);
		dialog.show(activity.getSupportFragmentManager(), PayTypeDialog.class.getSimpleName());
	}

	/**
	 * The pay sheet for a listener that is not a PayCallback: each event is passed on unchanged.
	 */
	public static void start(FragmentActivity activity, VipProduct product, String fromPage, String babyId, final PurchaseListener listener) {
		showPayDialogWithBabyId(activity, product, fromPage, babyId, new PayCallback() {
			public void onPaytmSelected() {
				listener.onPaytmSelected();
			}
			public void onPayClicked() {
				listener.onPayClicked();
			}
			public void onGooglePaySelected() {
				listener.onGooglePaySelected();
			}
			public void onPayMethodsShown() {
				listener.onPayMethodsShown();
			}
			public void onFailed(int errorCode) {
				listener.onFailed(errorCode);
			}
			public void onSuccess() {
				listener.onSuccess();
			}
		});
	}

	/**
	 * The same as showPayDialogWithBabyIdAndSkipUi with skipResultUi false.
	 */
	public static void showPayDialogWithBabyIdDefault(FragmentActivity activity, VipProduct product, String fromPage, String babyId, PayCallback callback) {
		showPayDialogWithBabyIdAndSkipUi(activity, product, fromPage, babyId, callback, false);
	}

	/**
	 * Set only by the two factories below, so it is false in every other sheet, including a
	 * re-created one.
	 */
	private boolean skipResultUi;

	public static void showPayDialogWithBabyIdAndSkipUi(
			FragmentActivity activity,
			VipProduct product,
			String fromPage,
			String attachBabyid,
			PayCallback callback,
			boolean skipResultUi) {
		PayTypeDialog dialog = createInstanceWithBabyId(product, fromPage, attachBabyid, callback);
		// This entry point always allows the try offer. skipResultUi decides whether the benefit
		// flags are reset on success.
		dialog.setTryEligible(true);
		dialog.setSkipResultUi(skipResultUi);
		dialog.show(activity.getSupportFragmentManager(), PayTypeDialog.class.getSimpleName());
	}

	/**
	 * The only factory that passes a current subscription, which turns on hasSubscription and the
	 * block at the top of startGooglePurchase.
	 */
	public static void showSubscriptionDialog(
			FragmentActivity activity,
			VipProduct product,
			PurchaseInfo subscriptionInfo,
			String fromPage,
			String attachBabyid,
			PayCallback callback) {
		PayTypeDialog dialog = createInstanceWithBabyId(product, fromPage, attachBabyid, callback);
		dialog.setSubscriptionInfo(subscriptionInfo);
		dialog.setTryEligible(true);
		dialog.setSkipResultUi(true);
		dialog.show(activity.getSupportFragmentManager(), PayTypeDialog.class.getSimpleName());
	}

	private void setSkipResultUi(boolean skip) {
		this.skipResultUi = skip;
	}

	private void startGooglePurchase() {
		// An existing subscription blocks buying any subscription here. The toast differs only by
		// whether it is the same product.
		if (productInfo.isVipSub() && subscriptionInfo != null) {
			if (TextUtils.equals(productInfo.productId, subscriptionInfo.productId)) {
				Toast.makeText(MeetCharmingApp.getInstance(), R.string.already_vip_subscriping, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MeetCharmingApp.getInstance(), R.string.tip_for_has_gp_subs, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		this.payType = "ca_gppay";
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The Google path never waits for a code-4 event; its result comes back through the
		// billing callbacks instead.
		awaitingPayResult = false;
		// The loading dialog stays up through the SKU query and the billing flow, until a result
		// path calls dismissLoading.
		showLoadingDialog();
		List<String> productIds = new ArrayList<>();
		productIds.add(productInfo.productId);
		// Play Billing product types: "subs" for subscriptions, "inapp" for one-time products.
		String productType = productInfo.isVipSub() ? "subs" : "inapp";
		// The callback keeps the product id, to pick its SKU from the reply, and the subscription,
		// to hand to the billing flow.
		BillingManager.getInstance().querySkuDetails(productType, productIds,
				new SkuDetailsCallback(this, productInfo.productId, subscriptionInfo));
	}

	/**
	 * Does nothing without a channel or a live activity. payType is set from the channel type
	 * before the payment starts.
	 */
	private void startPayMethodPayment(boolean isTryMode) {
		if (payMethod == null) {
			return;
		}
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Any other channel type leaves payType as it was.
		if (payMethod.getPayType().equals("PAY_CODA")) {
			this.payType = "ca_paycoda";
		} else if(this.payMethod.getPayType().equals("PAY_MIDDLE_EAST")){
			this.payType = "ca_payshare";
		}else if(this.payMethod.getPayType().equals("PAY_PAYSSION")){
			this.payType = this.payMethod.getPayType();
		}
		// Marks this sheet as waiting for the code-4 event that onEvent turns into a success. The
		// channel's own callback only hides the loading dialog.
		awaitingPayResult = true;
		showLoadingDialog();
		// The AppsFlyer id and the device id are handed to the channel along with the product id
		// and currency.
		String uid = AppsFlyerHelper.getAppsFlyerUid();
		String deviceId = DeviceInfo.getDeviceId(MeetCharmingApp.getInstance());
		// This com.landevik.video.pay.PayCallback is a different type from the nested PayCallback,
		// which is why its name is written out in full.
		payMethod.startPayment(activity, productInfo.productId, productInfo.currency, uid, deviceId, new com.landevik.video.pay.PayCallback() {
			@Override
			public void onFailure() {
				// A channel failure ends with a toast, and the sheet stays open.
				dismissLoading();
				showToast(R.string.meet_pay_failed);
			}

			@Override
			public void onSuccess() {
				dismissLoading();
			}
		});
	}

	private void resetTryState() {
	}

	private void showTryOfferIfEligible() {
		// The follow-up dialog is created in type_try mode, so it never offers itself again. It
		// also needs the pay-channel row to have been preselected and no success in this instance.
		if ("type_normal".equals(payMode) && paytmSelected && tryEligible && !paySucceeded) {
			PayTypeDialog tryDialog = createInstanceWithBabyId(productInfo, fromPage, attachBabyid, payCallback);
			tryDialog.setPayMode("type_try");
			// Falls back to the manager this sheet belongs to when none was recorded.
			FragmentManager fm = parentFragmentManager;
			if (fm == null) {
				fm = getParentFragmentManager();
			}
			tryDialog.show(fm, PayTypeDialog.class.getSimpleName());
		}
	}

	/**
	 * Tracks the pay-button tap and tells the caller. click_pay and the chosen method's event are
	 * tracked only when the normal layout set pendingClickEvent.
	 */
	private void onPayButtonClick() {
		AppsFlyerHelper.trackEvent("ca_click_paybtn", null);

		if (payCallback != null) {
			payCallback.onPayClicked();
		}
		if (pendingClickEvent != null) {
			EventTracker.getInstance().track("click_pay");
			EventTracker.getInstance().track(pendingClickEvent);
			AppsFlyerHelper.trackEvent("click_pay", null);
			AppsFlyerHelper.trackEvent(pendingClickEvent, null);
		}
	}

	/**
	 * Makes the dialog window transparent and as large as the display.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		if (dialog == null) {
			super.onActivityCreated(savedInstanceState);
			return;
		}
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		}
		super.onActivityCreated(savedInstanceState);

		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The simple layout shows no content, so the screen behind is not dimmed. The window
		// always spans the full display.
		params.dimAmount = useSimpleLayout ? 0f : 0.7f;
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;
		window.setAttributes(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();

		// The style is set in onCreate, before the dialog is built.
		setStyle(STYLE_NORMAL, R.style.BottomSheetDialog);
		// Arguments are required. Every factory sets them, and most methods read productInfo
		// without a null check.
		productInfo =  (VipProduct) args.getSerializable(VipProduct.class.getSimpleName());
		// An empty or missing from_page keeps the default "other".
		if(!TextUtils.isEmpty(args.getString("from_page"))) {
			fromPage = args.getString("from_page");
		}
		attachBabyid = args.getString("attach_babyid");

		// Registers for the Integer events handled in onEvent.
		EventBus.getDefault().register(this);

		// Without a pay channel and below the configured version code, go straight to Google Play
		useSimpleLayout = 943 >  VideoFeatureConfig.get().vercodeShowGp && !PayChannelRegistry.INSTANCE.hasAvailableChannel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Both layouts are inflated with no parent, and the window size comes from
		// onActivityCreated.
		if(useSimpleLayout) {
			view = inflater.inflate(R.layout.empty_layout, null);
		} else {
			view = inflater.inflate(R.layout.meet_pay_type_dialog, null);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// super.onDestroy runs first; the steps after it still use payCallback and
		// parentFragmentManager.
		super.onDestroy();

		// Runs after super.onDestroy but before parentFragmentManager is cleared below, because
		// the follow-up try dialog is shown on the manager recorded in show().
		if (payChannelAvailable) {
			showTryOfferIfEligible();
		}

		BillingManager.getInstance().clearListener();
		// Undoes the EventBus call made in onCreate, so no further events reach this sheet.
		EventBus.getDefault().unregister(this);
		// Cleared only after showTryOfferIfEligible, which passes payCallback on to the follow-up
		// sheet.
		payCallback = null;
		parentFragmentManager = null;

		// Pairs with the setPendingPurchase(true) calls made when a payment starts.
		MembershipManager.getInstance().setPendingPurchase(false);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Integer code){
		if(code == 4) {
			// Only a pay-channel payment sets awaitingPayResult, and startGooglePurchase clears
			// it. A code-4 event therefore cannot finalize a Google purchase a second time in this
			// instance.
			if (!awaitingPayResult) {
				return;
			}
			finalizePaySuccess();
			if ("type_try".equals(payMode)) {
				trackPayEvent("ca_k_try_pay", "ca_try_paysuccess");
			} else {
				trackPayEvent("ca_m_pay", "ca_paysuccess");
			}
			dismissAllowingStateLoss();
		} else if(code == 8) {
			dismissAllowingStateLoss();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read at view creation and kept; startPayMethodPayment does nothing while it is null.
		payMethod = PayChannelRegistry.INSTANCE.getCurrentChannel();

		String eventName = "click_gpay";

		if (useSimpleLayout) {
			// The simple layout tracks click_gpay directly, and eventName is used only by the
			// normal layout.
			EventTracker.getInstance().track("click_gpay");
			// The simple layout has no controls, so the Google Play purchase starts as soon as the
			// view is created.
			MembershipManager.getInstance().setPendingPurchase(true);
			if (payCallback != null) {
				payCallback.onGooglePaySelected();
			}
			startGooglePurchase();
		} else {
			View normalPayLayout = view.findViewById(R.id.normal_pay_layout);
			View tryPayLayout = view.findViewById(R.id.try_pay_layout);
			SimpleDraweeView meetPayIc;

			// The try layout shows only the try row, and tapping it starts the channel payment.
			if ("type_try".equals(payMode)) {
				tryPayLayout.setVisibility(View.VISIBLE);
				normalPayLayout.setVisibility(View.GONE);
				tryPayLayout.findViewById(R.id.try_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View tryView) {
						// Marks a purchase as pending before the channel starts; onDestroy clears
						// the mark.
						MembershipManager.getInstance().setPendingPurchase(true);
						resetTryState();
						if (payCallback != null) {
							payCallback.onPaytmSelected();
						}
						startPayMethodPayment(true);
					}
				});
				tryPayLayout.findViewById(R.id.try_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View closeView) {
						dismissAllowingStateLoss();
					}
				});
				meetPayIc = tryPayLayout.findViewById(R.id.try_pay_ic);
			} else {
				// The normal layout shows the price, the coins and the two method rows.
				meetPayIc = normalPayLayout.findViewById(R.id.pay_ic);
				TextView coinCountText = view.findViewById(R.id.tv_coin_count);
				TextView priceText = view.findViewById(R.id.tv_price);
				coinCountText.setText(String.valueOf(productInfo.coin));
				priceText.setText(productInfo.getPayPrice());

				ImageView coinImage = view.findViewById(R.id.iv_coin);
				TextView tvCoinCountTitleGive = view.findViewById(R.id.tv_title_givecount);
				TextView tvCoinCountTitleFree = view.findViewById(R.id.tv_title_free);
				TextView tvGiveCount = view.findViewById(R.id.tv_give_count);
				TextView tvFree = view.findViewById(R.id.tv_free);
				CheckBox googleCbox = view.findViewById(R.id.google_pay_radio_btn);
				CheckBox paytmCbox = view.findViewById(R.id.paytm_radio_btn);

				// True when any pay channel is available. That channel is then preselected over
				// Google Play.
				payChannelAvailable = PayChannelRegistry.INSTANCE.hasAvailableChannel();
				if (payChannelAvailable) {
					view.findViewById(R.id.paytm_ll).setVisibility(View.VISIBLE);
					paytmCbox.setChecked(true);
					googleCbox.setChecked(false);
					paytmSelected = true;
					if (payCallback != null) {
						payCallback.onPayMethodsShown();
					}
					// The bonus rows appear only on the channel branch; the Google-only branch
					// never shows give.
					if(productInfo.give > 0) {
						coinImage.setVisibility(View.VISIBLE);
						tvGiveCount.setText(getString(R.string.meet_common_plus_format, String.valueOf(productInfo.give)));
						tvGiveCount.setVisibility(View.VISIBLE);
						tvFree.setVisibility(View.VISIBLE);
						tvCoinCountTitleGive.setText(getString(R.string.meet_common_plus_format, String.valueOf(productInfo.give)));
						tvCoinCountTitleGive.setVisibility(View.VISIBLE);
						tvCoinCountTitleFree.setVisibility(View.VISIBLE);
					}
				} else {
					// Without a channel, the channel row is hidden and Google Play is checked, and
					// payChannelAvailable stays false, so no try offer follows.
					view.findViewById(R.id.paytm_ll).setVisibility(View.GONE);
					googleCbox.setChecked(true);
					paytmCbox.setChecked(false);
					paytmSelected = false;
				}

				// Runs after the bonus block so a subscription hides the coin views even when give
				// is positive.
				if("VIP_SUB".equals(productInfo.type)) {
					view.findViewById(R.id.ic_coin).setVisibility(View.GONE);
					coinCountText.setVisibility(View.GONE);
					tvFree.setVisibility(View.GONE);
					tvGiveCount.setVisibility(View.GONE);
					coinImage.setVisibility(View.GONE);
				}

				// Google Pay is hidden once the configured version code reaches 943
				if(943 <= VideoFeatureConfig.get().vercodeShowGp) {
					view.findViewById(R.id.google_ll).setVisibility(View.GONE);
					googleCbox.setChecked(false);
				}
				
				// paytmSelected reflects only the preselection made above. Later checkbox changes
				// update pendingClickEvent but not this flag, and the try offer in onDestroy reads
				// this flag.
				if (paytmSelected) {
					if (payCallback != null) {
						payCallback.onPaytmSelected();
					}
					eventName = "click_paytm";
				} else {
					if (payCallback != null) {
						payCallback.onGooglePaySelected();
						trackPayClick("ca_gppay");
					}
				}
				// onPayButtonClick reads it to track which method the pay button used.
				pendingClickEvent = eventName;
				// Checking one box unchecks the other. The uncheck fires the other listener with
				// false, which does nothing, so the two never loop. The listeners are attached
				// after the initial setChecked calls, which is why the preselection above is
				// reported explicitly.
				googleCbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        paytmCbox.setChecked(false);
                        if (payCallback != null) {
                            payCallback.onGooglePaySelected();
                        }
						trackPayClick("ca_gppay");
						pendingClickEvent = "click_gpay";
                    }
                });
				paytmCbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        googleCbox.setChecked(false);
                        if (payCallback != null) {
                            payCallback.onPaytmSelected();
                        }
						pendingClickEvent = "click_paytm";
                    }
                });
				// Tapping either row checks its box, which runs the listeners above.
				view.findViewById(R.id.google_ll).setOnClickListener(v -> googleCbox.setChecked(true));
				view.findViewById(R.id.paytm_ll).setOnClickListener(v -> paytmCbox.setChecked(true));
				view.findViewById(R.id.send_btn).setOnClickListener(v -> {
                    // Google Play is checked first, and with neither box checked no payment
                    // starts.
                    if (googleCbox.isChecked()) {
                        startGooglePurchase();
                        onPayStarted("gp");
                    } else if (paytmCbox.isChecked()) {
                        startPayMethodPayment(false);
                    }
					// The pending mark and the click tracking run on every tap, after the payment
					// has been started.
					MembershipManager.getInstance().setPendingPurchase(true);
					onPayButtonClick();
                });
			}

			// Without a channel, the icon keeps the layout's own look.
			if (payMethod != null) {
				// INR always shows the fixed drawable at 70dp. Other currencies show the channel
				// icon at 100dp.
				if ("INR".equals(productInfo.currency)) {
					meetPayIc.getHierarchy().setPlaceholderImage(R.drawable.meet_pay_type_paytm);
					ViewGroup.LayoutParams layoutParams = meetPayIc.getLayoutParams();
					// Only the width changes; the height stays as laid out.
					layoutParams.width = ScreenUtil.dpToPxInt(70);
				} else {
					meetPayIc.getHierarchy().setPlaceholderImage(payMethod.getIconRes());
					ViewGroup.LayoutParams layoutParams = meetPayIc.getLayoutParams();
					layoutParams.width = ScreenUtil.dpToPxInt(100);
				}
				// The placeholder set above shows until this image loads.
				meetPayIc.setImageURI(PayChannelRegistry.INSTANCE.getCurrencyIcon());
			}
		}
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		try {
			// The manager is recorded before super.show so the try offer in onDestroy can reuse
			// it. Exceptions from show, such as after the state is saved, are swallowed and the
			// sheet simply does not appear.
			this.parentFragmentManager = fragmentManager;
			super.show(fragmentManager, tag);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Holds the sheet weakly so a slow billing response does not keep a closed sheet alive.
	 * Responses arriving after it is detached are dropped.
	 */
	public static class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
		private WeakReference<PayTypeDialog> payDialogRef;
		/**
		 * Kept so isAcknowledged can be read when the response code is not 0.
		 */
		private Purchase purchase;

		public AcknowledgeCallback(PayTypeDialog paySheetFragment, Purchase purchase) {
			this.payDialogRef = new WeakReference<>(paySheetFragment);
			this.purchase = purchase;
		}

		private PayTypeDialog getPayDialog() {
			return payDialogRef != null ? payDialogRef.get() : null;
		}

		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result) {
			PayTypeDialog dialog = getPayDialog();
			if (dialog == null || !dialog.isAdded()) {
				return;
			}
			// A nonzero result still counts as success when purchase.isAcknowledged() is true.
			if (result.getResponseCode() == 0 || this.purchase.isAcknowledged()) {
				dialog.onPaySuccess();
			} else {
				dialog.onBillingError(result);
			}
		}
	}

	/**
	 * Receives the result of launchBillingFlow. Errors go to onBillingError and purchases to
	 * onPurchasesUpdated, and nothing happens once the sheet is gone.
	 */
	public static class PurchaseResultCallback implements BillingManager.PurchaseResultListener {
		private WeakReference<PayTypeDialog> payDialogRef;

		public PurchaseResultCallback(PayTypeDialog paySheetFragment) {
			this.payDialogRef = new WeakReference<>(paySheetFragment);
		}

		@Override
		public void onError(BillingResult result) {
			if (payDialogRef.get() == null || !payDialogRef.get().isAdded()) {
				return;
			}
			payDialogRef.get().onBillingError(result);
		}

		@Override
		public void onPurchases(List<Purchase> purchases) {
			if (payDialogRef.get() == null || !payDialogRef.get().isAdded()) {
				return;
			}
			payDialogRef.get().onPurchasesUpdated(purchases);
		}
	}

	/**
	 * From the queried details, picks the one whose SKU matches productId and launches its
	 * purchase with the current subscription, if any.
	 */
	public static class SkuDetailsCallback implements SkuDetailsResponseListener {
		private WeakReference<PayTypeDialog> payDialogRef;
		private String productId;
		private PurchaseInfo subscriptionInfo;

		public SkuDetailsCallback(PayTypeDialog paySheetFragment, String productId, PurchaseInfo currentSub) {
			this.payDialogRef = new WeakReference<>(paySheetFragment);
			this.productId = productId;
			this.subscriptionInfo = currentSub;
		}

		@Override
		public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
			if (payDialogRef.get() == null || !payDialogRef.get().isAdded()) {
				return;
			}
			// A successful response without the requested product id returns without launching a
			// purchase or reporting an error.
			if (result.getResponseCode() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
				for (SkuDetails skuDetails : skuDetailsList) {
					if (TextUtils.equals(skuDetails.getSku(), productId)) {
						payDialogRef.get().launchBillingFlow(skuDetails, subscriptionInfo);
						return;
					}
				}
				return;
			}
			// A failed query or an empty list ends as a billing error with its response code.
			payDialogRef.get().onBillingError(result);
		}
	}

	/**
	 * Reports a consumed product as a success; any other response code is a billing error.
	 */
	public static class ConsumeCallback implements ConsumeResponseListener {
		private WeakReference<PayTypeDialog> payDialogRef;

		public ConsumeCallback(PayTypeDialog paySheetFragment, Purchase purchase) {
			this.payDialogRef = new WeakReference<>(paySheetFragment);
		}

		private PayTypeDialog getPayDialog() {
			return payDialogRef != null ? payDialogRef.get() : null;
		}

		@Override
		public void onConsumeResponse(BillingResult result, String value) {
			PayTypeDialog dialog = getPayDialog();
			if (dialog == null || !dialog.isAdded()) {
				return;
			}
			// 0 is the Play Billing OK code.
			if (result.getResponseCode() == 0) {
				dialog.onPaySuccess();
			} else {
				dialog.onBillingError(result);
			}
		}
	}

	/**
	 * Sends the purchase's signature and original JSON, with the AppsFlyer id and the device id,
	 * to the server; the device id fills two parameters.
	 */
	private void verifySubscriptionPurchase(final Purchase purchase) {
		String appsflyerId = AppsFlyerHelper.getAppsFlyerUid();
		String guid = DeviceInfo.getDeviceId(MeetCharmingApp.getInstance());
		ApiClient.createService(PayApi.class).subscribeGoogle(purchase.getSignature(), purchase.getOriginalJson(),
				appsflyerId, guid, guid).enqueue(new retrofit2.Callback<GenericResponse<Object>>() {
			@Override
			public void onFailure(retrofit2.Call<GenericResponse<Object>> call, Throwable result) {
				// The failure is moved to the main thread before it touches dialogs, toasts and
				// the callback. -1 marks a failure that has no billing response code.
				ThreadUtils.postMain(() -> {
                    dismissLoading();
                    showToast(R.string.meet_pay_failed);
                    handlePayFailure(-1);
                });
			}

			@Override
			public void onResponse(retrofit2.Call<GenericResponse<Object>> call, retrofit2.Response<GenericResponse<Object>> response) {
				// A response arriving after the activity is gone is dropped, and the loading
				// dialog is left as it is.
				Activity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				GenericResponse<Object> body = response.body();
				// A missing body is routed through the failure branch, which reports code -1.
				if (body == null) {
					onFailure(call, new Throwable("server response fail "));
				} else {
					// 5003: the item is already owned
					if (body.getErrorCode() == 5003) {
						handleAlreadyOwned();
					} else if (!body.isSuccess()) {
						// Routed through onFailure, so any other server error also ends as code
						// -1.
						onFailure(call, new ApiException(body.getErrorCode(), body.getErrorMessage()));
					} else {
						// Only a successful server check goes on to acknowledge or consume.
						acknowledgeOrConsume(purchase);
					}
				}
			}
		});
	}
	
	/**
	 * The same steps as verifySubscriptionPurchase, for one-time products, through
	 * verifyGooglePurchase.
	 */
	public void verifyInAppPurchase(final Purchase purchase) {
		String appsflyerId = AppsFlyerHelper.getAppsFlyerUid();
		String guid = DeviceInfo.getDeviceId(MeetCharmingApp.getInstance());
		ApiClient.createService(PayApi.class).verifyGooglePurchase(purchase.getSignature(), purchase.getOriginalJson(), appsflyerId, guid).enqueue(new retrofit2.Callback<GenericResponse<Object>>() {
			@Override
			public void onFailure(retrofit2.Call<GenericResponse<Object>> call, Throwable result) {
				ThreadUtils.postMain(() -> {
                    dismissLoading();
                    showToast(R.string.meet_pay_failed);
                    handlePayFailure(-1);
                });
			}

			@Override
			public void onResponse(retrofit2.Call<GenericResponse<Object>> call, retrofit2.Response<GenericResponse<Object>> response) {
				// As on the subscription path, a reply that arrives after the activity is gone is
				// dropped.
				Activity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				GenericResponse<Object> body = response.body();
				// A missing body is routed through the failure branch, which reports code -1.
				if (body == null) {
					onFailure(call, new Throwable("server response fail "));
				} else {
					// 5003: the item is already owned
					if (body.getErrorCode() == 5003) {
						handleAlreadyOwned();
					} else if (!body.isSuccess()) {
						onFailure(call, new ApiException(body.getErrorCode(), body.getErrorMessage()));
					} else {
						acknowledgeOrConsume(purchase);
					}
				}
			}
		});
	}

	public void onPurchasesUpdated(List<Purchase> purchases) {
		// A null or empty list counts as success when a subscription product is shown alongside an
		// existing subscription, because nothing new was expected. Otherwise it is a failure with
		// code -1.
		if(purchases == null || purchases.isEmpty()){
			if (hasSubscription()) {
				dismissLoading();
				onPaySuccess();
			} else {
				ThreadUtils.postMain(() -> {
                    dismissLoading();
                    showToast(R.string.meet_pay_failed);
                    handlePayFailure(-1);
                });
			}
			return;
		}
		// Only the first purchase whose id matches the shown product is verified. Any others in
		// the list are left untouched.
		for (Purchase purchase : purchases) {
			// Matched by getSku against the product shown.
			if(TextUtils.equals(purchase.getSku(), productInfo.productId)){
				if(productInfo.isVipSub()) {
					verifySubscriptionPurchase(purchase);
				} else {
					verifyInAppPurchase(purchase);
				}
				break;
			}
		}
	}


	/**
	 * What a pay-sheet caller hears; WalletDialog forwards these to its own caller. A caller that
	 * only wants the outcome implements onFailed and onSuccess.
	 */
	public interface PurchaseListener {
		/**
		 * The defaults let a listener implement only onFailed and onSuccess.
		 */
		default void onPaytmSelected() {
		}
		/**
		 * By default the click goes to PurchaseHelper along with this listener.
		 */
		default void onPayClicked() {
			PurchaseHelper.onPayClicked(this);
		}
		default void onGooglePaySelected() {
		}
		default void onPayMethodsShown() {
			PurchaseHelper.onPayMethodsShown(this);
		}
		void onFailed(int errorCode);
		void onSuccess();
	}

	/**
	 * Redeclares the two outcome methods and adds none, so a PayCallback is a PurchaseListener
	 * under the name this sheet uses.
	 */
	public interface PayCallback extends PurchaseListener {
		void onFailed(int errorCode);
		void onSuccess();
	}

	/**
	 * Empty defaults so callers override only what they need. onPayMethodsShown is the only method
	 * that does anything.
	 */
	public static class PayCallbackAdapter implements PayCallback {
		public void onPaytmSelected() {
		}
		/**
		 * Overrides the interface default, so an adapter never passes the click to PurchaseHelper.
		 */
		public void onPayClicked() {
		}

		public void onGooglePaySelected() {
		}
		public void onPayMethodsShown() {
			PurchaseHelper.onPayMethodsShown(this);
		}

		public void onFailed(int errorCode) {

		}

		public void onSuccess() {

		}
	}

}
