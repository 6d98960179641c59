/*
 * Wraps one billing client for in-app products and subscriptions: querying product details,
 * launching purchases, and verifying owned purchases with the app server before consuming or
 * acknowledging them. Purchase, query, consume and acknowledge calls go through runWhenConnected,
 * which runs them at once when connected or starts a connection and runs them, or their failure
 * task, from the setup callback. Purchase results from the client arrive in onPurchasesUpdated and
 * go to the single stored PurchaseResultListener. Owned purchases found by restorePurchases are
 * verified one at a time, each server reply moving on to the next.
 */
package com.landevik.video.network;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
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

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Singleton wrapping one billing client. It passes itself to the client builder, so purchase
 * results arrive in onPurchasesUpdated(BillingResult, List) below.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    private static volatile BillingManager INSTANCE;
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    /**
     * Set true only by a successful setup and false by a failed setup or a service disconnect;
     * runWhenConnected decides on this flag alone.
     */
    private boolean connected;
    /**
     * Response code of the latest onBillingSetupFinished call.
     */
    private int responseCode;
    /**
     * Built on first use by getBillingClient and dropped by endConnection when the client reports
     * ready.
     */
    private BillingClient billingClient;
    /**
     * Only one listener is held; each launchPurchaseFlow replaces it, and clearListener or
     * endConnection drop it.
     */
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

    public void launchPurchaseFlow(Activity activity,
                                   SkuDetails productDetails,
                                   PurchaseInfo mtInfo,
                                   PurchaseResultListener purchaseListener) {
        // Stored before connecting so onPurchasesUpdated and the failure task below can reach it;
        // a listener from an earlier flow stops receiving results.
        this.purchaseListener = purchaseListener;
        // Held weakly because the flow may start later from the connection callback; if the
        // activity is gone or finishing by then, nothing is launched and the listener hears
        // nothing.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    return;
                }

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(productDetails)
                        .setObfuscatedAccountId(UserSession.getUserId());

                // With existing purchase info the flow replaces that product, named by its id and
                // purchase token, using proration mode 4.
                if (mtInfo != null) {
                    builder.setOldSku(mtInfo.productId, mtInfo.purchaseToken);
                    builder.setReplaceSkusProrationMode(4);
                }

                BillingFlowParams purchaseParams = builder.build();

                getBillingClient().launchBillingFlow(activityRef.get(), purchaseParams);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // When connecting fails the listener gets a result with code -1, the library's
                // service-disconnected code, as every failure task in this class reports.
                if (BillingManager.this.purchaseListener != null) {
                    PurchaseResultListener current = BillingManager.this.purchaseListener;
                    BillingResult.Builder builder = BillingResult.newBuilder();
                    builder.setResponseCode(-1);
                    current.onError(builder.build());
                }
            }
        });
    }


    public void acknowledgeAsync(AcknowledgePurchaseParams params,
                                 com.android.billingclient.api.AcknowledgePurchaseResponseListener listener) {
        // On connection failure the listener receives a code -1 result instead of the client's
        // reply.
        runWhenConnected(() -> getBillingClient().acknowledgePurchase(params, listener), () -> {
            if (listener != null) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.setResponseCode(-1);
                listener.onAcknowledgePurchaseResponse(builder.build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 (OK) passes the purchases to the listener. Code 7 (item already owned) does not
        // reach the listener directly: queryAllPurchases reloads owned purchases and
        // processQueryResult calls back here with code 0, so the listener gets onPurchases with
        // the owned list. Any other code goes to onError.
        if (billingResult.getResponseCode() == 0) {
            if (purchaseListener != null) {
                purchaseListener.onPurchases(list);
            }
            return;
        }

        if (billingResult.getResponseCode() == 7) {
            queryAllPurchases();
            return;
        }

        if (purchaseListener != null) {
            purchaseListener.onError(billingResult);
        }
    }

    public void consumePurchase(ConsumeParams consumeParams,
                                ConsumeResponseListener listener) {
        // On connection failure the listener gets code -1 and an empty purchase token.
        runWhenConnected(() -> getBillingClient().consumeAsync(consumeParams, listener), () -> {
            if (listener != null) {
                BillingResult.Builder builder = BillingResult.newBuilder();
                builder.setResponseCode(-1);
                listener.onConsumeResponse(builder.build(), "");
            }
        });
    }

    /**
     * Sends the purchase signature, its original JSON, the AppsFlyer id and the Android id to the
     * server. A null body ends in onAbort through onFailure; a success or error code 5003 consumes
     * the purchase and calls onContinue; any other reply calls onRetry.
     */
    public void verifyInAppOnServer(Purchase purchase, VerificationCallback callback) {
        String afUid = AppsFlyerHelper.getAppsFlyerUid();
        ApiClient.createService(PayApi.class)
                .verifyGooglePurchase(purchase.getSignature(), purchase.getOriginalJson(), afUid,
                        DeviceInfo.getAndroidId(MeetCharmingApp.getInstance()))
                .enqueue(new Callback<GenericResponse<Object>>() {
                    @Override
                    public void onFailure(Call<GenericResponse<Object>> call, Throwable t) {
                        callback.onAbort();
                    }

                    @Override
                    public void onResponse(Call<GenericResponse<Object>> call, retrofit2.Response<GenericResponse<Object>> response) {
                        GenericResponse<Object> mtReponse = response.body();
                        if (mtReponse == null) {
                            onFailure(call, new Throwable("verifyGpInapp server response fail mtReponse null "));
                            return;
                        }

                        // Error code 5003 is handled like success: the purchase is still consumed
                        // and processing continues.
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
     * Same reply handling as verifyInAppOnServer, but the Android id is sent in two parameters and
     * the purchase is acknowledged instead of consumed.
     */
    private void verifySubscriptionOnServer(Purchase purchase, VerificationCallback callback) {
        String afUid = AppsFlyerHelper.getAppsFlyerUid();
        String androidID = DeviceInfo.getAndroidId(MeetCharmingApp.getInstance());
        ApiClient.createService(PayApi.class)
                .subscribeGoogle(purchase.getSignature(), purchase.getOriginalJson(), afUid, androidID, androidID)
                .enqueue(new Callback<GenericResponse<Object>>() {
                    @Override
                    public void onFailure(Call<GenericResponse<Object>> call, Throwable t) {
                        callback.onAbort();
                    }

                    @Override
                    public void onResponse(Call<GenericResponse<Object>> call, retrofit2.Response<GenericResponse<Object>> response) {
                        GenericResponse<Object> mtReponse = response.body();
                        if (mtReponse == null) {
                            onFailure(call, new Throwable("verifysubs server response fail response null"));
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
     * subscriptionType is the product type given to the query, such as the "inapp" and "subs"
     * types used elsewhere here. On connection failure the listener gets code -1 and an empty list
     * rather than null.
     */
    public void querySkuDetails(String subscriptionType,
                                List<String> productIds,
                                SkuDetailsResponseListener listener) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productIds);
                builder.setType(subscriptionType);
                getBillingClient().querySkuDetailsAsync(builder.build(), listener);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    BillingResult.Builder builder = BillingResult.newBuilder();
                    builder.setResponseCode(-1);
                    listener.onSkuDetailsResponse(builder.build(), new ArrayList<SkuDetails>());
                }
            }
        });
    }

    // Response code 0 means the "subscriptions" check on the billing client succeeded
    public boolean hasSubscriptions() {
        // restorePurchases and queryAllPurchases call this inside connected tasks; a direct call
        // uses the client whether or not it is connected.
        BillingResult subscriptionResult = getBillingClient().isFeatureSupported("subscriptions");
        subscriptionResult.getResponseCode();

        return subscriptionResult.getResponseCode() == 0;
    }

    public void clearListener() {
        this.purchaseListener = null;
    }

    /**
     * The listener is always cleared. The client is ended and dropped only when isReady() reports true,
     * and is otherwise kept.
     */
    public void endConnection() {
        clearListener();
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Starts a connection with no task and no failure task, so only the connected flag and
     * currency reset respond to the outcome.
     */
    public void reconnect() {
        connectBillingClient(null, null);
    }

    /**
     * Verifies each owned in-app purchase and then, when subscriptions are supported, each owned
     * subscription. The two chains start without waiting for each other, and within each chain
     * purchases go to the server one by one. Nothing runs when connecting fails.
     */
    public void restorePurchases() {
        runWhenConnected(() -> {
            Purchase.PurchasesResult inappPurchases = getBillingClient().queryPurchases("inapp");
            if (inappPurchases.getResponseCode() == 0) {
                List<Purchase> inappList = inappPurchases.getPurchasesList();
                if (inappList != null) {
                    processPendingPurchases(inappList, false);
                }
            }
            if (hasSubscriptions()) {
                Purchase.PurchasesResult subsPurchases = getBillingClient().queryPurchases("subs");
                if (subsPurchases.getResponseCode() == 0) {
                    List<Purchase> subsList = subsPurchases.getPurchasesList();
                    if (subsList != null) {
                        processPendingPurchases(subsList, true);
                    }
                }
            }
        }, null);
    }

    /**
     * Owned subscriptions are added into the in-app result's list only when the subscription query
     * succeeds; the combined result keeps the in-app response code and goes to processQueryResult.
     */
    public void queryAllPurchases() {
        runWhenConnected(() -> {
            Purchase.PurchasesResult inAppResult = getBillingClient().queryPurchases("inapp");
            if (hasSubscriptions()) {
                Purchase.PurchasesResult subsResult =
                        getBillingClient().queryPurchases("subs");
                final List<Purchase> subsPurchases = subsResult.getPurchasesList();
                if (subsResult.getResponseCode() == 0 && subsPurchases != null) {
                    if (inAppResult.getPurchasesList() != null) {
                        inAppResult.getPurchasesList().addAll(subsPurchases);
                    }
                }
            } else {
                inAppResult.getResponseCode();
            }
            processQueryResult(inAppResult);
        }, null);
    }

    private void processQueryResult(Purchase.PurchasesResult result) {
        // Does nothing once endConnection has dropped the client; otherwise a code-0 result is
        // replayed through onPurchasesUpdated as a success.
        if (billingClient == null) return;
        if (result.getResponseCode() == 0) {
            pendingPurchases.clear();
            BillingResult.Builder builder = BillingResult.newBuilder();
            builder.setResponseCode(0);
            onPurchasesUpdated(builder.build(),
                    result.getPurchasesList());
        }
    }

    /**
     * Clears the saved currency preference and asks the pay channel registry to fetch currency
     * info again; called on a disconnect or on a failed setup after a connection had been up.
     */
    public void resetCurrency() {
        PrefStore.putStringPref("k_gp_currency", "");
        PayChannelRegistry.INSTANCE.fetchCurrencyInfo();
    }

    /**
     * The client is built on the application context with this object as its purchase listener and
     * pending purchases enabled; after endConnection drops it, the next call builds a new one.
     */
    private BillingClient getBillingClient() {
        if (billingClient == null) {
            BillingClient.Builder billingBuilder =
                    BillingClient.newBuilder(
                            MeetCharmingApp.getInstance());
            billingBuilder.setListener(this);
            billingBuilder.enablePendingPurchases();
            billingClient = billingBuilder.build();
        }

        return billingClient;
    }

    private void handlePending(PendingAction action) {
    }

    /**
     * Each call made while not connected starts its own startConnection; the runnable then runs
     * inside the setup callback, and failureTask, which may be null, runs when setup returns a
     * non-zero code.
     */
    private void runWhenConnected(Runnable runnable, Runnable failureTask) {
        if (connected) {
            runnable.run();
        } else {
            connectBillingClient(runnable, failureTask);
        }
    }

    // In-app purchases are consumed, subscriptions are acknowledged
    private void acknowledgePurchase(Purchase purchase, boolean isInApp) {
        final Purchase purchaseFinal = purchase;
        if (isInApp) {
            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
            builder.setPurchaseToken(purchase.getPurchaseToken());
            consumePurchase(builder.build(), (b, p1) -> b.getResponseCode());
        } else {
            AcknowledgePurchaseParams.Builder params = AcknowledgePurchaseParams.newBuilder();
            params.setPurchaseToken(purchase.getPurchaseToken());
            acknowledgeAsync(params.build(), result -> {
                if (result.getResponseCode() != 0) {
                    purchaseFinal.isAcknowledged();
                }
            });
        }
    }

    /**
     * Takes the first non-null purchase off the front of the list, removing it and any nulls
     * before it, and sends it for verification; the callback then recurses on the shortened list.
     * onContinue and onRetry both move on to the next purchase, while onAbort stops the chain, so
     * the remaining purchases are not verified in this run. Example: for [a, b], a is removed and
     * verified, on its reply b is removed and verified, then the empty list returns.
     */
    private void processPendingPurchases(List<Purchase> purchases, boolean isSubs) {
        Purchase purchase = null;
        while (purchase == null && !purchases.isEmpty()) {
            purchase = purchases.get(0);
            purchases.remove(0);
        }
        if (purchase == null) {
            return;
        }
        final List<Purchase> next = purchases;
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
     * A disconnect clears connected and resets currency but runs no waiting task.
     */
    private void connectBillingClient(Runnable startRunnable, Runnable failureTask) {
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                resetCurrency();
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                responseCode = billingResult.getResponseCode();
                // Success marks connected and runs the waiting task; failure resets currency only
                // if a connection had been up, then clears connected and runs the failure task.
                if (billingResult.getResponseCode() == 0) {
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
        /**
         * Receives the purchase list from a code-0 update, including the merged owned list that
         * queryAllPurchases produces after code 7.
         */
        void onPurchases(List<Purchase> purchases);

        /**
         * Receives any client result other than codes 0 and 7, or a code -1 result when connecting
         * fails before a flow is launched.
         */
        void onError(BillingResult result);
    }

    public interface PendingAction {
    }

    /**
     * Outcomes of a server verification; processPendingPurchases uses them to decide whether to go
     * on to the next purchase.
     */
    interface VerificationCallback {
        void onRetry();

        void onAbort();

        void onContinue();
    }
}
