// Stand-in for Play Billing 3.x (com.android.billingclient.api): answers unpaid. The connection
// sets up OK, there are no purchases and no sku details, and a purchase flow ends USER_CANCELED.
// Only a test's own call (setSkuDetails, setNextPurchase, addOwnedPurchase) gives sku details,
// makes a flow end paid or leaves a purchase owned. A purchase stays owned (queryPurchases lists
// it) until it is consumed. Every callback is delivered on the main thread; the lists handed out
// are mutable.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<SkuDetails> offered = new ArrayList<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new HashMap<>();
    private static Purchase nextPurchase;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the sku details the store offers from now on (none unless a test sets them). */
    public static synchronized void setSkuDetails(List<SkuDetails> details) {
        offered.clear();
        if (details != null) {
            offered.addAll(details);
        }
    }

    /** Test hook: the purchase the next purchase flow ends with (OK); null for none. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: a purchase of the given type ("inapp" or "subs") the store holds for the user
     *  that the app has not finished (the app stopped before it was verified). */
    public static synchronized void addOwnedPurchase(Purchase purchase, String skuType) {
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedTypes.put(purchase.getPurchaseToken(), skuType);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned.values()) {
                if (skuType.equals(ownedTypes.get(purchase.getPurchaseToken()))) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(OK, purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : offered) {
                if (params.skus.contains(details.getSku()) && details.type.equals(params.type)) {
                    found.add(details);
                }
            }
        }
        post(() -> detailsListener.onSkuDetailsResponse(result(OK), found));
    }

    /** The flow ends with the purchase a test set (then owned until consumed), else USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = nextPurchase;
            nextPurchase = null;
            if (purchase != null) {
                addOwnedPurchase(purchase, params.skuDetails.type);
            }
        }
        if (purchase == null) {
            post(() -> listener.onPurchasesUpdated(result(USER_CANCELED), null));
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> listener.onPurchasesUpdated(result(OK), purchases));
        }
        return result(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener ackListener) {
        int code;
        synchronized (BillingClient.class) {
            code = owned.containsKey(params.purchaseToken) ? OK : ITEM_NOT_OWNED;
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code;
        synchronized (BillingClient.class) {
            code = owned.remove(params.purchaseToken) != null ? OK : ITEM_NOT_OWNED;
        }
        post(() -> consumeListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
