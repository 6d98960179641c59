package com.landevik.video.network;

import com.landevik.video.network.api.MatchApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.LogUtils;

import f.a.j.b.a;

public class AnchorLikeReporter {
    /**
     * Fire-and-forget. A body without success is routed into the error override, which logs the
     * anchor id before delegating to super.
     */
    public static void reportLike(long anchorId) {
        ApiClient.createService(MatchApi.class)
                .like(anchorId)
                .b(f.a.p.a.b())
                .a(a.a())
                .a(new SimpleObserver<GenericResponse>() {
                    @Override
                    public void b(GenericResponse response) {
                        super.b(response);
                        if (!response.isSuccess()) {
                            a(new Exception("request like anchor failed "));
                        }
                    }

                    @Override
                    public void a(Throwable e) {
                        LogUtils.log("ca_LOG", "report like anchor to server failed" + anchorId);
                        super.a(e);
                    }
                });
    }
}
