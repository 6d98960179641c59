/*
 * A Retrofit interface mixing two call styles. Most methods return a Call that the caller runs.
 * fetchPaidList and the two scene product lookups return Observables that send the request on each
 * subscription. GET lookups pass arguments as query parameters, and POST writes send form fields.
 * Most results come wrapped in GenericResponse, except signOut's BaseResponse, sendFeedback's raw
 * body and sendHeart's untyped GenericResponse.
 */
package com.landevik.video.network.user;

import com.landevik.video.membership.model.MembershipStatus;
import com.landevik.video.network.response.BaseResponse;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.OnlineUser;
import com.landevik.video.network.response.PayConfig;
import com.landevik.video.network.response.UserAssets;
import com.landevik.video.network.response.UserCard;
import com.landevik.video.network.response.UserSummary;
import com.landevik.video.network.response.VipProduct;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The account's own calls. Paths are relative to ApiClient.baseUrl; the session is the authKey
 * header, so an empty one on fetchCurrentUser is a guest login for the device.
 */
public interface UserApi {

    @retrofit2.http.GET("user/current")
    retrofit2.Call<GenericResponse<UserBean>> fetchCurrentUser();

    /**
     * Credentials go as plain form fields; the reply's UserBean, authKey included, is the shape
     * UserSession stores.
     */
    @POST("user/login")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<UserBean>> login(@retrofit2.http.Field("userId") String userId,
                                                    @retrofit2.http.Field("password") String password);

    /**
     * platform is "GOOGLE" or "FB".
     */
    @POST("user/bindThird")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<UserBean>> bindThirdParty(@retrofit2.http.Field("platform") String platform,
                                                             @retrofit2.http.Field("thirdId") String thirdId,
                                                             @retrofit2.http.Field("token") String token);

    /**
     * Takes no parameters; local state is cleared separately by UserSession.logout.
     */
    @POST("user/signOut")
    retrofit2.Call<BaseResponse> signOut();

    /**
     * An empty value leaves that field unchanged.
     */
    @POST("user/update")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse<UserBean>> updateUser(@retrofit2.http.Field("avatar") String avatar,
                                                         @retrofit2.http.Field("nickName") String nickName);

    @retrofit2.http.GET("user/info")
    retrofit2.Call<GenericResponse<UserBean>> getUserInfo(@Query("userId") String userId);

    @retrofit2.http.GET("user/nearby")
    retrofit2.Call<GenericResponse<List<OnlineUser>>> fetchNearbyUsers();

    /** The list as NearbyFragment takes it; Retrofit itself refuses a wildcard return type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    default retrofit2.Call<GenericResponse<List<? extends OnlineUser>>> getNearbyUsers() {
        // The raw cast returns the same Call object; generics are erased, so only the declared
        // element type widens, and the items are still OnlineUser.
        return (retrofit2.Call) fetchNearbyUsers();
    }

    /**
     * The reply is read as a raw body, so the caller parses it.
     */
    @POST("user/feedback")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<ResponseBody> sendFeedback(@retrofit2.http.Field("email") String email,
                                              @retrofit2.http.Field("content") String content);

    @retrofit2.http.GET("user/balance")
    retrofit2.Call<GenericResponse<UserAssets>> fetchCoinBalance();

    /**
     * An Observable sends the request on subscribe, and the caller chooses the threads, as
     * sendGift in ChatUiWidget does with its own call.
     */
    @retrofit2.http.GET("user/payStatus")
    io.reactivex.Observable<GenericResponse<MembershipStatus>> fetchPaidList();

    /**
     * The result is the config as JSON text.
     */
    @retrofit2.http.GET("config/cloud")
    retrofit2.Call<GenericResponse<String>> fetchCloudConfig();

    /**
     * userIds is a comma-separated list; the result maps each id to its presence.
     */
    @retrofit2.http.GET("user/status")
    retrofit2.Call<GenericResponse<HashMap<String, String>>> fetchUserStatus(@Query("userIds") String userIds);

    @retrofit2.http.GET("pay/config")
    retrofit2.Call<GenericResponse<PayConfig>> fetchPayConfig(@Query("currency") String currency);

    @retrofit2.http.GET("pay/products")
    retrofit2.Call<GenericResponse<List<VipProduct>>> fetchPayCurrencies(@Query("type") String type,
                                                                         @Query("currency") String currency);

    /**
     * This and getProductList hit the same path, one sending currency and the other userId as the
     * second query parameter.
     */
    @retrofit2.http.GET("pay/products/scene")
    io.reactivex.Observable<GenericResponse<List<VipProduct>>> fetchPayCurrenciesByScene(@Query("scene") String scene,
                                                                                         @Query("currency") String currency);

    @retrofit2.http.GET("pay/products/scene")
    io.reactivex.Observable<GenericResponse<List<VipProduct>>> getProductList(@Query("scene") String scene,
                                                                              @Query("userId") String userId);

    /**
     * isNewDay is sent as the text true or false, and the raw GenericResponse leaves the result
     * untyped.
     */
    @POST("user/heart")
    @retrofit2.http.FormUrlEncoded
    retrofit2.Call<GenericResponse> sendHeart(@retrofit2.http.Field("status") String status,
                                              @retrofit2.http.Field("isNewDay") boolean isNewDay);

    @retrofit2.http.GET("user/boostMe")
    retrofit2.Call<GenericResponse<List<UserCard>>> fetchBoostMeList();

    @retrofit2.http.GET("baby/called")
    retrofit2.Call<GenericResponse<List<UserSummary>>> fetchChatBabys();
}
