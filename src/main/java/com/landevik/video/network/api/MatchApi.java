package com.landevik.video.network.api;

import com.landevik.video.network.response.GenericResponse;

import k.y.l;

public interface MatchApi {

    /**
     * userId is sent under the field name "babyId"; the response is an untyped GenericResponse.
     */
    @l("match/like")
    @k.y.d_2
    f.a.e_2<GenericResponse> like(@k.y.b_2("babyId") long userId);
}
