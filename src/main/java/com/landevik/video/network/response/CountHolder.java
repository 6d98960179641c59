/*
 * Mutable holder for a single int count, zero until set.
 */
package com.landevik.video.network.response;

public class CountHolder {
    public int count;
}
