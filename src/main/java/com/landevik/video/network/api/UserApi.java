/*
 * Declares four RxJava2 Observable endpoints; none of them sends anything until it is subscribed.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.BabyInfo;
import com.landevik.video.network.response.FreeVideoInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserBean;

import java.util.List;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * A POST with no parameters and no form encoding, so it sends an empty body.
     */
    @POST("user/registerRongCloud")
    io.reactivex.Observable<GenericResponse<UserBean>> registerRongCloud();

    @retrofit2.http.GET("config/common")
    io.reactivex.Observable<GenericResponse<VideoChatConfig>> getCommonConfig();

    /**
     * Retrofit omits a query parameter whose value is null, so either id may be left out of the
     * URL.
     */
    @retrofit2.http.GET("user/getMsg")
    io.reactivex.Observable<GenericResponse<BabyInfo>> getMessage(@Query("babyId") String babyId, @Query("originalVc") String originalVc);

    @retrofit2.http.GET("user/fcvList")
    io.reactivex.Observable<GenericResponse<List<FreeVideoInfo>>> getFcvList();
}
