package com.landevik.video.utils.function;

import com.landevik.video.network.response.GenericResponse;

import io.reactivex.Observable;

/**
 * Maps an upstream value of type T to a stream of GenericResponse<R>.
 */
@FunctionalInterface
public interface ResponseMapper<T, R> {

    /**
     * 对上游 request 阶段进行变换
     *
     * @param upstream 上游  request 接口
     * @return 返回变换后的流
     */
    Observable<GenericResponse<R>> apply(T upstream);
}
