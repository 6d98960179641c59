/*
 * Declares order and purchase endpoints under the pay path; each returns a Retrofit Call that the
 * caller must execute or enqueue. Four form-encoded POSTs create orders from the same four fields,
 * and each has a matching GET that looks the order up. Three more endpoints send purchase data or
 * read the current subscription. Each lookup parses its reply into its own type, so one lookup's
 * result type cannot stand in for another's.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.AuthUrlInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PaymentOrder;
import com.landevik.video.network.response.PurchaseInfo;
import com.landevik.video.network.response.StateData;
import com.landevik.video.network.response.StateInfo;
import com.landevik.video.network.response.StatusInfo;
import com.landevik.video.network.response.StatusResponse;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PayApi {

    /**
     * The third parameter is named flurryId in Java but travels under a different form field name,
     * as in every create and purchase method here; the server sees only the field name.
     */
    @POST("pay/mep")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<PaymentOrder>> createMepOrder(@retrofit2.http.Field("productId") String productId,
                                                        @retrofit2.http.Field("currency") String currency,
                                                        @retrofit2.http.Field("appsflyerId") String flurryId,
                                                        @retrofit2.http.Field("advertisingId") String advertisingId);

    /**
     * The order id is sent as the orderId query parameter.
     */
    @retrofit2.http.GET("pay/middleEastPay/order")
    retrofit2.Call<GenericResponse<StatusInfo>> getMiddleEastOrder(@Query("orderId") String orderId);

    @POST("pay/payssion")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<PaymentOrder>> createPayssionOrder(@retrofit2.http.Field("productId") String productId,
                                                             @retrofit2.http.Field("currency") String currency,
                                                             @retrofit2.http.Field("appsflyerId") String flurryId,
                                                             @retrofit2.http.Field("advertisingId") String advertisingId);

    @retrofit2.http.GET("pay/payssion/order")
    retrofit2.Call<GenericResponse<StateData>> getPayssionOrder(@Query("orderId") String orderId);

    @POST("pay/coda")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<PaymentOrder>> createCodaOrder(@retrofit2.http.Field("productId") String productId,
                                                         @retrofit2.http.Field("currency") String currency,
                                                         @retrofit2.http.Field("appsflyerId") String flurryId,
                                                         @retrofit2.http.Field("advertisingId") String advertisingId);

    @retrofit2.http.GET("pay/coda/order")
    retrofit2.Call<GenericResponse<StatusResponse>> getCodaOrder(@Query("orderId") String orderId);

    /**
     * Unlike the other three create calls, this one parses its reply as AuthUrlInfo instead of
     * PaymentOrder.
     */
    @POST("pay/mycard")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<AuthUrlInfo>> createMycardOrder(@retrofit2.http.Field("productId") String productId,
                                                          @retrofit2.http.Field("currency") String currency,
                                                          @retrofit2.http.Field("appsflyerId") String flurryId,
                                                          @retrofit2.http.Field("advertisingId") String advertisingId);

    /**
     * The only lookup keyed by an authCode query parameter instead of orderId.
     */
    @retrofit2.http.GET("pay/mycard/order")
    retrofit2.Call<GenericResponse<StateInfo>> getMycardOrder(@Query("authCode") String authCode);

    /**
     * signature and originalJson travel as separate form fields, URL-encoded by Retrofit; the
     * result is declared as Object, so Gson yields maps, lists or primitives for it.
     */
    @POST("pay/google")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<Object>> verifyGooglePurchase(@retrofit2.http.Field("signature") String signature,
                                                        @retrofit2.http.Field("originalJson") String originalJson,
                                                        @retrofit2.http.Field("appsflyerId") String flurryId,
                                                        @retrofit2.http.Field("advertisingId") String advertisingId);

    /**
     * Same fields as the purchase call plus gaid, five in all, with gaid placed before
     * advertisingId.
     */
    @POST("pay/google/subscribe")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<Object>> subscribeGoogle(@retrofit2.http.Field("signature") String signature,
                                                   @retrofit2.http.Field("originalJson") String originalJson,
                                                   @retrofit2.http.Field("appsflyerId") String flurryId,
                                                   @retrofit2.http.Field("gaid") String gaid,
                                                   @retrofit2.http.Field("advertisingId") String advertisingId);

    /**
     * Takes no parameters, so the request carries only what the interceptors add.
     */
    @retrofit2.http.GET("pay/google/subscription/current")
    retrofit2.Call<GenericResponse<PurchaseInfo>> getGoogleSubscription();
}
