/*
 * Declares chat endpoints as RxJava2 Observables. The form-encoded POSTs send their arguments as
 * fields, and the GETs send them as query parameters. Nothing is sent until an Observable is
 * subscribed.
 */
package com.landevik.video.network.api;

import com.landevik.video.network.response.ChatStartResponse;
import com.landevik.video.network.response.DurationResponse;
import com.landevik.video.network.response.GenericResponse;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatApi {

    /**
     * Shares its path and fields with cancelOrEndCall below; the two differ only in declared
     * response type, which here is a raw GenericResponse.
     */
    @POST("chat/cancel")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse> cancel(@retrofit2.http.Field("chatId") String chatId, @retrofit2.http.Field("isExchange") int isExchange,
                                    @retrofit2.http.Field("reason") String reason);

    /**
     * Same path and field as refuseCall below, with a raw GenericResponse reply.
     */
    @POST("chat/refuse")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse> refuse(@retrofit2.http.Field("chatId") String chatId);

    @POST("chat/join")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse> join(@retrofit2.http.Field("chatId") String chatId);

    /**
     * toId is written in decimal; unlike most methods here, the reply is parsed as
     * ChatStartResponse instead of a GenericResponse.
     */
    @POST("chat/call")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<ChatStartResponse> call(@retrofit2.http.Field("toId") long toId, @retrofit2.http.Field("exchangeId") String exchangeId,
                                    @retrofit2.http.Field("scene") String scene);

    @POST("chat/rate")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse> rate(@retrofit2.http.Field("chatId") String chatId, @retrofit2.http.Field("evaluation") String evaluation);

    /**
     * Sits under the user path although it is declared here; both ids go into the query string.
     */
    @retrofit2.http.GET("user/video")
    io.reactivex.Observable<GenericResponse> getVideo(@Query("chatId") String chatId, @Query("babyId") String babyId);

    /**
     * The result type is Boolean, so Gson maps a JSON true or false into it.
     */
    @retrofit2.http.GET("chat/validate")
    io.reactivex.Observable<GenericResponse<Boolean>> validate(@Query("chatId") String chatId);

    @POST("chat/accept")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<DurationResponse> accept(@retrofit2.http.Field("chatId") String chatId);

    /**
     * chat/cancel, typed for observers of any GenericResponse: leaving the call page cancels a call
     * not yet answered or ends a connected one.
     */
    @POST("chat/cancel")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse<Object>> cancelOrEndCall(@retrofit2.http.Field("chatId") String chatId,
                                    @retrofit2.http.Field("isExchange") int isExchange, @retrofit2.http.Field("reason") String reason);

    /**
     * chat/refuse, typed for observers of any GenericResponse: the called side turns the call down.
     */
    @POST("chat/refuse")
    @retrofit2.http.FormUrlEncoded
    io.reactivex.Observable<GenericResponse<Object>> refuseCall(@retrofit2.http.Field("chatId") String chatId);
}
