/*
 * Declares one form-encoded POST whose userId parameter is sent as the field babyId.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.GenericResponse;

import retrofit2.http.POST;

public interface MatchApi {

    @POST("match/like")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse> like(@retrofit2.http.Field("babyId") long userId);
}
