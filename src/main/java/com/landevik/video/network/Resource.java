/*
 * Immutable pairing of a status with optional data, built only through the loading, success and
 * error factories; the static unwrap helpers turn anything but a success into null.
 */
package com.landevik.video.network;

import androidx.lifecycle.LiveData;

public class Resource<T> {

    private final T data;

    private final Status status;

    public static <T> Resource<T> loading(T value) {
        return new Resource<>(Status.LOADING, value, null);
    }

    public static <T> Resource<T> error(T value, String msg) {
        return new Resource<>(Status.ERROR, value, msg);
    }

    public static <T> T unwrapData(Resource<T> origin) {
        // A null origin, a loading or error resource and a success holding null all give null, so
        // callers cannot tell these cases apart from the return value.
        if (origin != null && Status.SUCCESS == origin.getStatus()) {
            return origin.getData();
        }
        return null;
    }

    public static <T> T unwrapLiveData(LiveData<Resource<T>> liveData) {
        if (liveData != null) {
            // Reads only the current value, which is null before any value has been set.
            return unwrapData(liveData.getValue());
        } else {
            return null;
        }
    }

    public static boolean isSuccess(Resource resource) {
        return resource != null && resource.getStatus() == Status.SUCCESS;
    }

    public static <T> Resource<T> success(T value) {
        return new Resource<>(Status.SUCCESS, value, null);
    }

    // the error message is not kept
    private Resource(Status status, T data, String error) {
        this.status = status;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESS,

        ERROR,

        LOADING
    }
}
