package com.landevik.video.network;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Empty observer; subclasses override only the callbacks they need.
 */
public class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e);
    }

    @Override
    public void onNext(T value) {
        onSuccess(value);
    }

    /** Called by onNext with the value. */
    public void onSuccess(T value) {
    }

    /** Called by onError with the cause. */
    public void onFailure(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
