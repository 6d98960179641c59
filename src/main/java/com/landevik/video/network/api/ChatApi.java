package com.landevik.video.network.api;

import com.landevik.video.network.response.ChatStartResponse;
import com.landevik.video.network.response.DurationResponse;
import com.landevik.video.network.response.GenericResponse;

import k.y.l;
import k.y.q;

public interface ChatApi {

    /**
     * isExchange is sent as an int, not a boolean.
     */
    @l("chat/cancel")
    @k.y.d_2
    f.a.e_2<GenericResponse> cancel(@k.y.b_2("chatId") String chatId, @k.y.b_2("isExchange") int isExchange,
                                    @k.y.b_2("reason") String reason);

    @l("chat/refuse")
    @k.y.d_2
    f.a.e_2<GenericResponse> refuse(@k.y.b_2("chatId") String chatId);

    @l("chat/join")
    @k.y.d_2
    f.a.e_2<GenericResponse> join(@k.y.b_2("chatId") String chatId);

    /**
     * Takes a numeric toId, while the other calls take a String chatId; returns ChatStartResponse,
     * not GenericResponse.
     */
    @l("chat/call")
    @k.y.d_2
    f.a.e_2<ChatStartResponse> call(@k.y.b_2("toId") long toId, @k.y.b_2("exchangeId") String exchangeId,
                                    @k.y.b_2("scene") String scene);

    @l("chat/rate")
    @k.y.d_2
    f.a.e_2<GenericResponse> rate(@k.y.b_2("chatId") String chatId, @k.y.b_2("evaluation") String evaluation);

    /**
     * Lives under "user/" although declared here.
     */
    @k.y.e_2("user/video")
    f.a.e_2<GenericResponse> getVideo(@q("chatId") String chatId, @q("babyId") String babyId);

    @k.y.e_2("chat/validate")
    f.a.e_2<GenericResponse<Boolean>> validate(@q("chatId") String chatId);

    /**
     * Returns DurationResponse rather than GenericResponse.
     */
    @l("chat/accept")
    @k.y.d_2
    f.a.e_2<DurationResponse> accept(@k.y.b_2("chatId") String chatId);
}
