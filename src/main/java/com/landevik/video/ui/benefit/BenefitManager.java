/*
 * Holds the new-user benefit state: per-user flags and counters in PrefStore keyed by the user id,
 * a cached config, and a singleton that loads one product. fetchBenefit requests the product list
 * while no product is held and stores the first entry in benefitData. loadProductDetails then asks
 * the billing library for the store price and pushes the updated product again. getDeadline fixes
 * a per-user expiry the first time it is read, and the view model's countdown counts down to it.
 */
package com.landevik.video.ui.benefit;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.config.CallChargeConfig;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.BillingManager;
import com.landevik.video.network.SimpleObserver;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.network.user.UserApi;
import com.landevik.video.network.user.UserSession;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class BenefitManager {
    /**
     * Held weakly so the config can be collected; getConfig reloads it from CallChargeConfig.get()
     * when the reference has cleared.
     */
    private static WeakReference<CallChargeConfig> configRef;

    /**
     * Holder class: the JVM creates the instance once, the first time getInstance touches it.
     */
    private static class InstanceHolder {
        public static final BenefitManager instance = new BenefitManager();
    }

    /**
     * Starts empty, then holds the first fetched product, which is set again once its price
     * arrives.
     */
    private MutableLiveData<VipProduct> benefitData = new MutableLiveData<>();
    /**
     * Prevents overlapping requests; it is reset on both success and error.
     */
    private boolean loading = false;

    private BenefitManager() {
    }

    /**
     * Writes only when no deadline is stored yet, so a user's first deadline stays fixed.
     */
    private void saveDeadline(long deadline) {
        if (!PrefStore.containsKey("ca_knubd_" + UserSession.getUserId())) {
            PrefStore.putLongPref("ca_knubd_" + UserSession.getUserId(), deadline);
        }
    }

    public static void setFirstVisitAd(boolean isFirstVisit) {
        PrefStore.putBooleanPref("ca_knubfva_" + UserSession.getUserId(), isFirstVisit);
    }

    /**
     * True until markDialogShown writes 1 for this user.
     */
    public static boolean isFirstShow() {
        return PrefStore.getIntPref("ca_knuds_" + UserSession.getUserId(), 0) == 0;
    }

    /**
     * Writing 0 makes isBenefitEnabled false for this user, because that check expects 1 and
     * defaults to 1.
     */
    public static void resetBenefitShown() {
        PrefStore.putIntPref("ca_knubs_" + UserSession.getUserId(), 0);
    }

    /**
     * Returns the duration, not the deadline; the deadline, now plus the duration, is stored only
     * if none exists yet.
     */
    private long refreshDeadline() {
        //首次检测 沒有截止日期，生成
        final long durationMillis = getDurationMillis();
        long deadline = System.currentTimeMillis() + durationMillis;
        saveDeadline(deadline);
        return durationMillis;
    }

    public static BenefitManager getInstance() {
        return InstanceHolder.instance;
    }

    public static CallChargeConfig getConfig() {
        WeakReference<CallChargeConfig> local = configRef;
        if (local != null) {
            CallChargeConfig config = local.get();
            if (config != null) {
                return config;
            }
        }
        CallChargeConfig callChargeConfig = CallChargeConfig.get();
        configRef = new WeakReference<>(callChargeConfig);
        return callChargeConfig;
    }

    /**
     * timeLimit is in minutes, so 30 gives 60 × 1000 × 30 = 1,800,000 ms.
     */
    public static long getDurationMillis() {
        return 60L * 1000 * getConfig().timeLimit;
    }

    public static boolean isBenefitEnabled() {
        return PrefStore.getIntPref("ca_knubs_" + UserSession.getUserId(), 1) == 1;
    }

    public static boolean isConfigEnabled() {
        return getConfig().enabled;
    }

    public static boolean isFirstVisitAd() {
        return PrefStore.getBooleanPref("ca_knubfva_" + UserSession.getUserId(), false);
    }

    public static void markDialogShown() {
        PrefStore.putIntPref("ca_knuds_" + UserSession.getUserId(), 1);
    }

    /**
     * Does nothing while no product is held; the price arrives later through a BillingManager
     * callback.
     */
    private void loadProductDetails() {
        if (benefitData.getValue() != null) {
            final VipProduct product = benefitData.getValue();
            BillingManager.getInstance().querySkuDetails("inapp", Collections.singletonList(product.productId), (result, details) -> {
                // Any other result.getResponseCode() value leaves the product without the price fields set
                // below.
                if (result.getResponseCode() == 0) {
                    //获取当前须要的sku 更新价格
                    for (SkuDetails detail : details) {
                        // Only the detail whose SKU matches the product id updates it. The same
                        // object is changed and set again so that observers refresh.
                        if (TextUtils.equals(product.productId, detail.getSku())) {
                            //匹配到
                            product.priceText = detail.getPrice();
                            product.timestamp = detail.getPriceAmountMicros();
                            product.currency = detail.getPriceCurrencyCode();
                            benefitData.setValue(product);
                            break;
                        }
                    }
                }
            });
        }
    }

    public LiveData<VipProduct> getBenefitData() {
        fetchBenefit();
        return this.benefitData;
    }

    /**
     * The default is computed before the read, so refreshDeadline runs on every call and stores
     * now plus the duration when the key is absent. With timeLimit 30, a new user's deadline lands
     * about 30 minutes after the first call.
     */
    public long getDeadline() {
        return PrefStore.getLongPref("ca_knubd_" + UserSession.getUserId(), refreshDeadline() + System.currentTimeMillis());
    }

    /**
     * No request starts while a product is held or one is already running. A failed or empty
     * response leaves benefitData null, so the next call tries again.
     */
    public void fetchBenefit() {
        if (benefitData.getValue() == null && !loading) {
            loading = true;
            ApiClient
                    .createService(UserApi.class)
                    .fetchPayCurrenciesByScene("NEWCHARGE", PrefStore.getCurrency())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<GenericResponse<List<VipProduct>>>() {
                        @Override
                        public void onNext(GenericResponse<List<VipProduct>> result) {
                            super.onNext(result);
                            loading = false;
                            if (result != null
                                    && result.isSuccess()
                                    && result.result != null
                                    && !result.result.isEmpty()
                            ) {
                                //只使用第一个商品
                                benefitData.setValue(result.result.get(0));
                                loadProductDetails();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            loading = false;
                        }
                    });
        }
    }

    /**
     * Per-user count of showings and the time of the last one, both read and written by
     * BenefitDialog.tryShowOnce.
     */
    public static final class DailyShowStats {
        public static long getLastShowTime() {
            return PrefStore.getLongPref("ca_knudstoal" + UserSession.getUserId(), 0L);
        }

        public static void setDailyCount(int count) {
            PrefStore.putIntPref("ca_knudscoal_" + UserSession.getUserId(), count);
        }

        public static int getDailyCount() {
            return PrefStore.getIntPref("ca_knudscoal_" + UserSession.getUserId(), 0);
        }

        public static void markLastShowTime() {
            PrefStore.putLongPref("ca_knudstoal" + UserSession.getUserId(), System.currentTimeMillis());
        }
    }
}
