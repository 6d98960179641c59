/*
 * One GET with no parameters; the list comes wrapped in GenericResponse as CountHolder items.
 */
package com.landevik.video.network.user;

import com.landevik.video.network.response.CountHolder;
import com.landevik.video.network.response.GenericResponse;

import java.util.List;

/**
 * Users who liked the signed-in user.
 */
public interface LikeMeApi {

    @retrofit2.http.GET("user/likeMe")
    retrofit2.Call<GenericResponse<List<CountHolder>>> fetchLikeMeList();
}
