package com.landevik.video.network.api;

import com.landevik.video.network.response.BalanceInfo;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.GiftListResponse;

import k.y.l;

public interface GiftApi {

    /**
     * Returns GiftListResponse directly rather than wrapped in GenericResponse.
     */
    @k.y.e_2("gift/list")
    k.b_2<GiftListResponse> getGiftList();

    /**
     * giftId is sent under the field name "code".
     */
    @l("gift/send")
    @k.y.d_2
    f.a.e_2<GenericResponse<BalanceInfo>> sendGift(@k.y.b_2("code") int giftId, @k.y.b_2("toUserId") String toUserId, @k.y.b_2("scene") String scene);
}
