/*
 * Declares gift endpoints: a plain Call for the list and an Observable for sending, whose giftId
 * parameter travels as the form field code.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.BalanceInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse;

import retrofit2.http.POST;

public interface GiftApi {

    @retrofit2.http.GET("gift/list")
    retrofit2.Call<GiftListResponse> getGiftList();

    @POST("gift/send")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse<BalanceInfo>> sendGift(@retrofit2.http.Field("code") int giftId, @retrofit2.http.Field("toUserId") String toUserId, @retrofit2.http.Field("scene") String scene);
}
