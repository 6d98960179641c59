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
    }

    @Override
    public void onNext(T value) {
    }

    @Override
    public void onComplete() {
    }
}
