/*
 * Single-method test that takes one value and returns a boolean.
 */
package com.landevik.video.utils.function;

@FunctionalInterface
public interface ValuePredicate<T> {
    boolean test(T t);
}
