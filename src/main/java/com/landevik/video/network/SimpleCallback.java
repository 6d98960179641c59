package com.landevik.video.network;

/**
 * Result callback: onSuccess receives the data, and onError receives the cause.
 */
public interface SimpleCallback<T> {

    void onSuccess(T data);

    void onError(Throwable error);
}
