package com.landevik.video.network;

import f.a.g_2;
import f.a.k.b_2;

/**
 * Empty observer; subclasses override only the callbacks they need.
 */
public class SimpleObserver<T> implements g_2<T> {
    @Override
    public void a(b_2 d) {
    }

    @Override
    public void a(Throwable e) {
    }

    @Override
    public void b(T value) {
    }

    @Override
    public void onComplete() {
    }
}
