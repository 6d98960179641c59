/*
 * Declares Retrofit GET endpoints under the shared base URL. The methods returning Call must be
 * executed or enqueued by the caller, while the two returning Observable go through the RxJava2
 * call adapter and run on subscription.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.ParcelableUser;
import com.landevik.video.network.response.UserProfile;
import com.landevik.video.network.response.UserSummary;

import java.util.List;

import retrofit2.http.Query;

public interface BabyApi {

    /**
     * userId goes into the query string, as in baby/info?userId=42.
     */
    @retrofit2.http.GET("baby/info")
    retrofit2.Call<GenericResponse<UserProfile>> getBabyInfo(@Query("userId") String userId);

    @retrofit2.http.GET("baby/list")
    retrofit2.Call<GenericResponse<List<UserSummary>>> getBabyList();

    /**
     * The three star lists share one response shape, a List of UserSummary, and differ only in
     * path.
     */
    @retrofit2.http.GET("baby/hourStar")
    retrofit2.Call<GenericResponse<List<UserSummary>>> getHourStar();

    @retrofit2.http.GET("baby/yesterdayStar")
    retrofit2.Call<GenericResponse<List<UserSummary>>> getYesterdayStar();

    @retrofit2.http.GET("baby/weekStar")
    retrofit2.Call<GenericResponse<List<UserSummary>>> getWeekStar();

    @retrofit2.http.GET("user/feed")
    io.reactivex.Observable<GenericResponse<List<ParcelableUser>>> getUserFeed();

    @retrofit2.http.GET("baby/quality")
    io.reactivex.Observable<GenericResponse<Boolean>> getQuality();
}
