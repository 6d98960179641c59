package com.landevik.video.network;

/**
 * Result callback: onSuccess receives the data, and onError receives the cause.
 */
public interface SimpleCallback<T> {

    void onSuccess(T data);

    default void onError(Throwable error) {
        onFailure(error);
    }

    /** Called by onError with the cause. */
    default void onFailure(Throwable error) {
    }
}
