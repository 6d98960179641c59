/*
 * Immutable result wrapper pairing a Status with optional data, built only through the Companion
 * factories. In this code, error and loading always carry null data, and the error message is
 * discarded.
 */
package com.landevik.video.module.sayhi.resource;

public final class Resource<T> {

    public static final Companion Companion = new Companion();

    private final Status status;
    private final T data;

    // The message is accepted but not kept.
    private Resource(Status status, T data, String msg) {
        this.status = status;
        this.data = data;
    }

    public final T getData() {
        return data;
    }

    public final Status getStatus() {
        return status;
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING,
        IDLE
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Data may be null; NetworkResource posts success(null) when a response check passes.
         */
        public final <T> Resource<T> success(T data) {
            return new Resource<>(Status.SUCCESS, data, null);
        }

        public final <T> Resource<T> error(String msg) {
            return new Resource<>(Status.ERROR, null, msg);
        }

        public final <T> Resource<T> loading() {
            return new Resource<>(Status.LOADING, null, null);
        }
    }
}
