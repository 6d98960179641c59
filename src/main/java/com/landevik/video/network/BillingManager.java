package com.landevik.video.network;

import android.app.Activity;

import com.android.billingclient.api.a;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.landevik.video.MeetCharmingApp;
import com.landevik.video.analytics.AppsFlyerHelper;
import com.landevik.video.cache.PrefStore;
import com.landevik.video.network.api.PayApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PurchaseInfo;
import com.landevik.video.network.user.UserSession;
import com.landevik.video.pay.PayChannelRegistry;
import com.landevik.video.utils.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import k.b_2;
import k.d_2;

/**
 * Singleton wrapping one billing client. It passes itself to the client builder, so purchase
 * results arrive in a(g_2, List) below.
 */
public class BillingManager implements k_2 {
    private static volatile BillingManager INSTANCE;
    private final List<j_2> pendingPurchases = new ArrayList<>();
    private boolean connected;
    private int responseCode;
    private c_2 billingClient;
    private PurchaseResultListener purchaseListener;

    private BillingManager() {

    }

    public static BillingManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call replaces the stored listener, so only the latest caller gets results. The activity
     * is held weakly, and the flow is skipped if the activity is gone or finishing.
     */
    public void launchPurchaseFlow(Activity activity,
                                   l productDetails,
                                   PurchaseInfo mtInfo,
                                   PurchaseResultListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    return;
                }

                f_2.a builder = f_2.l()
                        .a(productDetails)
                        .a(UserSession.getUserId());

                // The extra product id and token are added only when mtInfo is present.
                if (mtInfo != null) {
                    builder.a(mtInfo.productId, mtInfo.purchaseToken);
                    builder.a(4);
                }

                f_2 purchaseParams = builder.a();

                getBillingClient().a(activityRef.get(), purchaseParams);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A failed connection reports a synthetic result with code -1.
                if (BillingManager.this.purchaseListener != null) {
                    PurchaseResultListener current = BillingManager.this.purchaseListener;
                    g_2.a builder = g_2.b();
                    builder.a(-1);
                    current.onError(builder.a());
                }
            }
        });
    }


    /**
     * If the client cannot connect, the listener gets code -1 instead of a real result.
     */
    public void acknowledgeAsync(a params,
                                 com.android.billingclient.api.b_2 listener) {
        runWhenConnected(() -> getBillingClient().a(params, listener), () -> {
            if (listener != null) {
                g_2.a builder = g_2.b();
                builder.a(-1);
                listener.a(builder.a());
            }
        });
    }

    @Override
    public void a(g_2 billingResult, List<j_2> list) {
        if (billingResult.a() == 0) {
            if (purchaseListener != null) {
                purchaseListener.onPurchases(list);
            }
            return;
        }

        if (billingResult.a() == 7) {
            queryAllPurchases();
            return;
        }

        if (purchaseListener != null) {
            purchaseListener.onError(billingResult);
        }
    }

    /**
     * A connection failure reports code -1 with an empty token.
     */
    public void consumePurchase(h_2 consumeParams,
                                i_2 listener) {
        runWhenConnected(() -> getBillingClient().a(consumeParams, listener), () -> {
            if (listener != null) {
                g_2.a builder = g_2.b();
                builder.a(-1);
                listener.a(builder.a(), "");
            }
        });
    }

    /**
     * A null body counts as a transport failure and ends the chain through onAbort. Error code
     * 5003 is treated like success, and the purchase is consumed. Any other failure calls onRetry
     * without consuming.
     */
    public void verifyInAppOnServer(j_2 purchase, VerificationCallback callback) {
        String afUid = AppsFlyerHelper.getAppsFlyerUid();
        ApiClient.createService(PayApi.class)
                .verifyGooglePurchase(purchase.c(), purchase.a(), afUid,
                        DeviceInfo.getAndroidId(MeetCharmingApp.getInstance()))
                .a(new d_2<GenericResponse<Object>>() {
                    @Override
                    public void a(b_2<GenericResponse<Object>> call, Throwable t) {
                        callback.onAbort();
                    }

                    @Override
                    public void a(b_2<GenericResponse<Object>> call, k.r<GenericResponse<Object>> response) {
                        GenericResponse<Object> mtReponse = response.a();
                        if (mtReponse == null) {
                            a(call, new Throwable("verifyGpInapp server response fail mtReponse null "));
                            return;
                        }

                        if (mtReponse.getErrorCode() != 5003
                                && !mtReponse.isSuccess()) {
                            callback.onRetry();
                            return;
                        }
                        acknowledgePurchase(purchase, true);
                        callback.onContinue();
                    }
                });
    }


    /**
     * Same rules as the in-app check, but a verified purchase is acknowledged instead of consumed.
     * The Android id is sent in two parameters.
     */
    private void verifySubscriptionOnServer(j_2 purchase, VerificationCallback callback) {
        String afUid = AppsFlyerHelper.getAppsFlyerUid();
        String androidID = DeviceInfo.getAndroidId(MeetCharmingApp.getInstance());
        ApiClient.createService(PayApi.class)
                .subscribeGoogle(purchase.c(), purchase.a(), afUid, androidID, androidID)
                .a(new d_2<GenericResponse<Object>>() {
                    @Override
                    public void a(b_2<GenericResponse<Object>> call, Throwable t) {
                        callback.onAbort();
                    }

                    @Override
                    public void a(b_2<GenericResponse<Object>> call, k.r<GenericResponse<Object>> response) {
                        GenericResponse<Object> mtReponse = response.a();
                        if (mtReponse == null) {
                            a(call, new Throwable("verifysubs server response fail response null"));
                            return;
                        }

                        if (mtReponse.getErrorCode() != 5003
                                && !mtReponse.isSuccess()) {
                            callback.onRetry();
                            return;
                        }
                        acknowledgePurchase(purchase, false);
                        callback.onContinue();
                    }
                });
    }


    /**
     * A connection failure reports code -1 with an empty product list.
     */
    public void querySkuDetails(String subscriptionType,
                                List<String> productIds,
                                n listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                m.a builder = m.d();
                builder.a(productIds);
                builder.a(subscriptionType);
                getBillingClient().a(builder.a(), listener);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    g_2.a builder = g_2.b();
                    builder.a(-1);
                    listener.a(builder.a(), new ArrayList<l>());
                }
            }
        });
    }

    // Response code 0 means the "subscriptions" check on the billing client succeeded
    public boolean hasSubscriptions() {
        g_2 subscriptionResult = getBillingClient().a("subscriptions");
        subscriptionResult.a();

        return subscriptionResult.a() == 0;
    }

    public void clearListener() {
        this.purchaseListener = null;
    }

    /**
     * The listener is always cleared. The client is ended and dropped only when b() reports true,
     * and is otherwise kept.
     */
    public void endConnection() {
        clearListener();
        if (billingClient != null && billingClient.b()) {
            billingClient.a();
            billingClient = null;
        }
    }

    public void reconnect() {
        connectBillingClient(null, null);
    }

    /**
     * In-app purchases are verified and consumed, then subscriptions if the client supports them.
     * Each list is verified one purchase at a time.
     */
    public void restorePurchases() {
        runWhenConnected(() -> {
            j_2.a inappPurchases = getBillingClient().b("inapp");
            if (inappPurchases.c() == 0) {
                List<j_2> inappList = inappPurchases.b();
                if (inappList != null) {
                    processPendingPurchases(inappList, false);
                }
            }
            if (hasSubscriptions()) {
                j_2.a subsPurchases = getBillingClient().b("subs");
                if (subsPurchases.c() == 0) {
                    List<j_2> subsList = subsPurchases.b();
                    if (subsList != null) {
                        processPendingPurchases(subsList, true);
                    }
                }
            }
        }, null);
    }

    /**
     * Subscriptions are appended to the in-app list, so one merged list goes to the purchase
     * listener.
     */
    public void queryAllPurchases() {
        runWhenConnected(() -> {
            j_2.a inAppResult = getBillingClient().b("inapp");
            if (hasSubscriptions()) {
                j_2.a subsResult =
                        getBillingClient().b("subs");
                final List<j_2> subsPurchases = subsResult.b();
                if (subsResult.c() == 0 && subsPurchases != null) {
                    if (inAppResult.b() != null) {
                        inAppResult.b().addAll(subsPurchases);
                    }
                }
            } else {
                inAppResult.c();
            }
            processQueryResult(inAppResult);
        }, null);
    }

    private void processQueryResult(j_2.a result) {
        // Nothing is delivered after endConnection has dropped the client, or when the query code
        // is not 0.
        if (billingClient == null) return;
        if (result.c() == 0) {
            pendingPurchases.clear();
            g_2.a builder = g_2.b();
            builder.a(0);
            a(builder.a(),
                    result.b());
        }
    }

    /**
     * Clears the stored currency before refetching it, so no old value stays behind.
     */
    public void resetCurrency() {
        PrefStore.putStringPref("k_gp_currency", "");
        PayChannelRegistry.INSTANCE.fetchCurrencyInfo();
    }

    /**
     * Created lazily and reused until endConnection drops it.
     */
    private c_2 getBillingClient() {
        if (billingClient == null) {
            c_2.a billingBuilder =
                    c_2.a(
                            MeetCharmingApp.getInstance());
            billingBuilder.a(this);
            billingBuilder.b();
            billingClient = billingBuilder.a();
        }

        return billingClient;
    }

    private void handlePending(PendingAction action) {
    }

    /**
     * When not connected, the task runs only after a successful connection. The failure task may
     * be null.
     */
    private void runWhenConnected(Runnable runnable, Runnable failureTask) {
        if (connected) {
            runnable.run();
        } else {
            connectBillingClient(runnable, failureTask);
        }
    }

    // In-app purchases are consumed, subscriptions are acknowledged
    private void acknowledgePurchase(j_2 purchase, boolean isInApp) {
        final j_2 purchaseFinal = purchase;
        if (isInApp) {
            h_2.a builder = h_2.c();
            builder.a(purchase.b());
            // The consume result is not checked.
            consumePurchase(builder.a(), (b, p1) -> b.a());
        } else {
            a.a_2 params = a.c();
            params.a(purchase.b());
            acknowledgeAsync(params.a(), result -> {
                if (result.a() != 0) {
                    purchaseFinal.e();
                }
            });
        }
    }

    /**
     * Takes the head of the list, skipping nulls, and mutates the list passed in. The next
     * purchase starts only after the server answers. onAbort stops the chain, while onRetry and
     * onContinue both move on without resending.
     */
    private void processPendingPurchases(List<j_2> purchases, boolean isSubs) {
        j_2 purchase = null;
        while (purchase == null && !purchases.isEmpty()) {
            purchase = purchases.get(0);
            purchases.remove(0);
        }
        if (purchase == null) {
            return;
        }
        final List<j_2> next = purchases;
        VerificationCallback callback = new VerificationCallback() {
            @Override
            public void onAbort() {
            }

            @Override
            public void onContinue() {
                processPendingPurchases(next, isSubs);
            }

            @Override
            public void onRetry() {
                processPendingPurchases(next, isSubs);
            }
        };
        if (isSubs) {
            verifySubscriptionOnServer(purchase, callback);
        } else {
            verifyInAppOnServer(purchase, callback);
        }
    }


    /**
     * On a failed setup, currency is reset only if a connection had been up. The no-argument
     * callback clears connected, so the next runWhenConnected call reconnects.
     */
    private void connectBillingClient(Runnable startRunnable, Runnable failureTask) {
        getBillingClient().a(new e_2() {
            @Override
            public void a() {
                resetCurrency();
                connected = false;
            }

            @Override
            public void a(g_2 billingResult) {
                responseCode = billingResult.a();
                if (billingResult.a() == 0) {
                    // The billing client is ready.
                    connected = true;
                    if (startRunnable != null) {
                        startRunnable.run();
                    }
                    handlePending(null);
                } else {
                    if (connected) {
                        resetCurrency();
                    }
                    connected = false;
                    if (failureTask != null) {
                        failureTask.run();
                    }
                }
                DeviceInfo.getAndroidId(MeetCharmingApp.getInstance());
            }
        });
    }

    /**
     * Interface to be implemented for the purpose of receiving notification about purchase state
     * changed.
     */
    public interface PurchaseResultListener {
        void onPurchases(List<j_2> purchases);

        void onError(g_2 result);
    }

    public interface PendingAction {
    }

    interface VerificationCallback {
        void onRetry();

        void onAbort();

        void onContinue();
    }
}
