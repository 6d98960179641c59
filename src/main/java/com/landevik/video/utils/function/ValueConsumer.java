/*
 * Single-method callback that takes one value and returns nothing.
 */
package com.landevik.video.utils.function;

@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T t);
}
