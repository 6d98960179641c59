/*
 * Process-wide singleton over one LruCache; get is an alias of getBitmap, and a miss returns null.
 */
package com.landevik.video.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache keyed by URL (video frames of the host pages), bounded to an eighth of
 * the app's heap.
 */
public final class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in bytes to match the byte budget. A 1080 by 1920 ARGB_8888 frame
                    // counts 8,294,400 bytes, so a 256 MB heap's 32 MB budget holds about four.
                    return value.getByteCount();
                }
            };

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public Bitmap get(String key) {
        return getBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
