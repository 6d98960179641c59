package com.landevik.video.network.api;

import com.landevik.video.network.response.AuthUrlInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PaymentOrder;
import com.landevik.video.network.response.PurchaseInfo;
import com.landevik.video.network.response.StateData;
import com.landevik.video.network.response.StateInfo;
import com.landevik.video.network.response.StatusInfo;
import com.landevik.video.network.response.StatusResponse;

import k.y.l;
import k.y.q;

/**
 * Each provider pairs a create call taking the same four form fields with a lookup call returning
 * its own response type.
 */
public interface PayApi {

    /**
     * Fields go on the wire under the annotation names, so flurryId is sent as "appsflyerId";
     * Retrofit skips null fields.
     */
    @l("pay/mep")
    @k.y.d_2
    k.b_2<GenericResponse<PaymentOrder>> createMepOrder(@k.y.b_2("productId") String productId,
                                                        @k.y.b_2("currency") String currency,
                                                        @k.y.b_2("appsflyerId") String flurryId,
                                                        @k.y.b_2("advertisingId") String advertisingId);

    /**
     * All four create methods take only Strings, so swapping two arguments still compiles and
     * sends wrong values.
     */
    @k.y.e_2("pay/middleEastPay/order")
    k.b_2<GenericResponse<StatusInfo>> getMiddleEastOrder(@q("orderId") String orderId);

    @l("pay/payssion")
    @k.y.d_2
    k.b_2<GenericResponse<PaymentOrder>> createPayssionOrder(@k.y.b_2("productId") String productId,
                                                             @k.y.b_2("currency") String currency,
                                                             @k.y.b_2("appsflyerId") String flurryId,
                                                             @k.y.b_2("advertisingId") String advertisingId);

    @k.y.e_2("pay/payssion/order")
    k.b_2<GenericResponse<StateData>> getPayssionOrder(@q("orderId") String orderId);

    @l("pay/coda")
    @k.y.d_2
    k.b_2<GenericResponse<PaymentOrder>> createCodaOrder(@k.y.b_2("productId") String productId,
                                                         @k.y.b_2("currency") String currency,
                                                         @k.y.b_2("appsflyerId") String flurryId,
                                                         @k.y.b_2("advertisingId") String advertisingId);

    @k.y.e_2("pay/coda/order")
    k.b_2<GenericResponse<StatusResponse>> getCodaOrder(@q("orderId") String orderId);

    @l("pay/mycard")
    @k.y.d_2
    k.b_2<GenericResponse<AuthUrlInfo>> createMycardOrder(@k.y.b_2("productId") String productId,
                                                          @k.y.b_2("currency") String currency,
                                                          @k.y.b_2("appsflyerId") String flurryId,
                                                          @k.y.b_2("advertisingId") String advertisingId);

    /**
     * Looked up by authCode, not orderId, unlike the other providers.
     */
    @k.y.e_2("pay/mycard/order")
    k.b_2<GenericResponse<StateInfo>> getMycardOrder(@q("authCode") String authCode);

    /**
     * signature is checked against originalJson exactly as Google Play returned it, so neither may
     * be altered.
     */
    @l("pay/google")
    @k.y.d_2
    k.b_2<GenericResponse<Object>> verifyGooglePurchase(@k.y.b_2("signature") String signature,
                                                        @k.y.b_2("originalJson") String originalJson,
                                                        @k.y.b_2("appsflyerId") String flurryId,
                                                        @k.y.b_2("advertisingId") String advertisingId);

    /**
     * Sends "gaid" in addition to "advertisingId"; five String arguments, so order must match
     * exactly.
     */
    @l("pay/google/subscribe")
    @k.y.d_2
    k.b_2<GenericResponse<Object>> subscribeGoogle(@k.y.b_2("signature") String signature,
                                                   @k.y.b_2("originalJson") String originalJson,
                                                   @k.y.b_2("appsflyerId") String flurryId,
                                                   @k.y.b_2("gaid") String gaid,
                                                   @k.y.b_2("advertisingId") String advertisingId);

    /**
     * Takes no arguments; the user is not passed explicitly.
     */
    @k.y.e_2("pay/google/subscription/current")
    k.b_2<GenericResponse<PurchaseInfo>> getGoogleSubscription();
}
