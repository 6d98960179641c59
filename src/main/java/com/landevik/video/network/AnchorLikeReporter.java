/*
 * Sends a like for one anchor to the server and reports nothing back to the caller; the request
 * runs on the IO scheduler and its result is handled on the main thread.
 */
package com.landevik.video.network;

import com.landevik.video.network.api.MatchApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AnchorLikeReporter {
    public static void reportLike(long anchorId) {
        ApiClient.createService(MatchApi.class)
                .like(anchorId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<GenericResponse>() {
                    @Override
                    public void onNext(GenericResponse response) {
                        super.onNext(response);
                        // A delivered but unsuccessful response is treated as a failure, so it is
                        // logged with the anchor id like a network error.
                        if (!response.isSuccess()) {
                            onError(new Exception("request like anchor failed "));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.log("ca_LOG", "report like anchor to server failed" + anchorId);
                        super.onError(e);
                    }
                });
    }
}
