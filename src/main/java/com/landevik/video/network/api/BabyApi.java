package com.landevik.video.network.api;

import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.ParcelableUser;
import com.landevik.video.network.response.UserProfile;
import com.landevik.video.network.response.UserSummary;

import java.util.List;

import k.y.q;

/**
 * Paths are relative to ApiClient.baseUrl and must not start with "/", which would drop the "cu/"
 * segment.
 */
public interface BabyApi {

    @k.y.e_2("baby/info")
    k.b_2<GenericResponse<UserProfile>> getBabyInfo(@q("userId") String userId);

    @k.y.e_2("baby/list")
    k.b_2<GenericResponse<List<UserSummary>>> getBabyList();

    @k.y.e_2("baby/hourStar")
    k.b_2<GenericResponse<List<UserSummary>>> getHourStar();

    @k.y.e_2("baby/yesterdayStar")
    k.b_2<GenericResponse<List<UserSummary>>> getYesterdayStar();

    @k.y.e_2("baby/weekStar")
    k.b_2<GenericResponse<List<UserSummary>>> getWeekStar();

    /**
     * Lives under "user/" although declared in this interface.
     */
    @k.y.e_2("user/feed")
    f.a.e_2<GenericResponse<List<ParcelableUser>>> getUserFeed();

    @k.y.e_2("baby/quality")
    f.a.e_2<GenericResponse<Boolean>> getQuality();
}
