package com.landevik.video.network.api;

import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.PurchaseInfo;

/**
 * The current Google subscription, the same endpoint as PayApi.getGoogleSubscription (Retrofit
 * interfaces can't extend one another).
 */
public interface DKApi {

    @retrofit2.http.GET("pay/google/subscription/current")
    retrofit2.Call<GenericResponse<PurchaseInfo>> getGoogleSubscription();
}
