/*
 * Holds one shared cache of the offer's product list, plus the rules for when the offer applies. A
 * single lazily built instance keeps the LiveData. refreshIfNeeded can fill it ahead of time, and
 * the dialog's ViewModel reads it later. show and showIfEligible pass straight through to the
 * dialog's two entry points. reset ends the offer for the user after a purchase and discards the
 * instance together with its cache.
 */
package com.landevik.video.payment.promotion.repurchase;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.landevik.video.cache.PrefStore;
import com.landevik.video.im.image.PayCallbacks;
import com.landevik.video.network.Resource;
import com.landevik.video.network.response.VipProduct;
import com.landevik.video.membership.MembershipManager;
import com.landevik.video.membership.model.MembershipStatus;

import java.util.List;

public class RepurchaseManager {
    private static volatile RepurchaseManager instance;

    private LiveData<Resource<List<VipProduct>>> productsLiveData;

    private RepurchaseManager() {
    }

    public static RepurchaseManager getInstance() {
        // Double-checked locking; the volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (RepurchaseManager.class) {
                if (instance == null) {
                    instance = new RepurchaseManager();
                }
            }
        }
        return instance;
    }

    public static void refreshIfNeeded() {
        // Prefetches only while the offer can still appear: before its first display, or once the
        // throttled flow is on.
        if (RepurchaseConfig.isFirstTime() || RepurchaseConfig.isFlowEnabled()) {
            getInstance().fetchProducts();
        }
    }

    public static boolean shouldShow() {
        MembershipStatus status = MembershipManager.getInstance().getCurrentStatus();
        // Reads the flag that reset writes as 1.
        boolean isFirstLaunch = PrefStore.getIntPref("ca_kouronc", 0) == 0;
        boolean flowEnabled = RepurchaseConfig.isFlowEnabled();
        // With no membership status, the dismissed check is skipped and only the two flags decide.
        if (status != null) {
            return !status.dismissed && isFirstLaunch && flowEnabled;
        }
        return isFirstLaunch && flowEnabled;
    }

    public VipProduct getFirstProduct() {
        // Returns null unless the cached LiveData holds a successful, non-empty list; this method
        // never starts a load.
        if (productsLiveData != null) {
            Resource<List<VipProduct>> resource = productsLiveData.getValue();
            if (Resource.isSuccess(resource)) {
                List<VipProduct> dataList = resource.getData();
                if (dataList != null && !dataList.isEmpty()) {
                    return dataList.get(0);
                }
            }
        }
        return null;
    }

    public boolean show(FragmentActivity fragmentActivity, PayCallbacks.ResultListener listener, String sceneKey) {
        return OldUserRepurchaseDialog.showFirstTime(fragmentActivity, listener, sceneKey);
    }

    public boolean showIfEligible(FragmentActivity fragmentActivity, String sceneKey) {
        return OldUserRepurchaseDialog.showIfEligible(fragmentActivity, null, sceneKey);
    }

    public LiveData<Resource<List<VipProduct>>> getProductsLiveData() {
        // A new load starts only when nothing is cached, no value has arrived yet, or the last
        // value is ERROR; LOADING and SUCCESS values are reused.
        if (productsLiveData == null || productsLiveData.getValue() == null || productsLiveData.getValue().getStatus() == Resource.Status.ERROR) {
            productsLiveData = RepurchaseConfig.fetchOneFreeProducts();
        }
        return productsLiveData;
    }

    public void fetchProducts() {
        // Same refresh rule as getProductsLiveData, without returning the LiveData.
        if (productsLiveData == null || productsLiveData.getValue() == null || productsLiveData.getValue().getStatus() == Resource.Status.ERROR) {
            productsLiveData = RepurchaseConfig.fetchOneFreeProducts();
        }
    }

    public void reset() {
        PrefStore.putIntPref("ca_kouronc", 1);
        MembershipStatus status = MembershipManager.getInstance().getCurrentStatus();
        if (status != null) {
            // Saving the status as dismissed makes PaymentGate's dismissed checks stop routing to
            // this offer.
            status.dismissed = true;
            MembershipManager.getInstance().saveStatus(status);
        }
        // Drops the singleton, so the next getInstance builds a new one with no cached products.
        instance = null;
    }
}
