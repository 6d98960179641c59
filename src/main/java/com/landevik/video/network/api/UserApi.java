package com.landevik.video.network.api;

import com.landevik.video.network.response.BabyInfo;
import com.landevik.video.network.response.FreeVideoInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.VideoChatConfig;
import com.landevik.video.network.user.UserBean;

import java.util.List;

import k.y.l;
import k.y.q;

public interface UserApi {

    /**
     * Paths are relative to ApiClient.baseUrl and must not start with "/".
     */
    @l("user/registerRongCloud")
    f.a.e_2<GenericResponse<UserBean>> registerRongCloud();

    @k.y.e_2("config/common")
    f.a.e_2<GenericResponse<VideoChatConfig>> getCommonConfig();

    /**
     * Retrofit omits a query parameter whose value is null.
     */
    @k.y.e_2("user/getMsg")
    f.a.e_2<GenericResponse<BabyInfo>> getMessage(@q("babyId") String babyId, @q("originalVc") String originalVc);

    @k.y.e_2("user/fcvList")
    f.a.e_2<GenericResponse<List<FreeVideoInfo>>> getFcvList();
}
