/*
 * Scales chat image bubbles to pixels from the screen density and the bitmap's own size.
 */
package com.landevik.video.im.image;

import android.content.res.Resources;

/** Sizes a chat image bubble: the longer side becomes 140 dp, the aspect ratio is kept. */
public class ImageScaleUtil {

    private static final int MAX_SIDE_DP = 140;

    public static ImageSize fitSize(int bitmapWidth, int bitmapHeight) {
        // For example, at density 3 the longer side is 420 px, so 800×600 gives 420×315 and
        // 100×2000 gives 21×420.
        int max = (int) (MAX_SIDE_DP * Resources.getSystem().getDisplayMetrics().density);
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return new ImageSize(max, max);
        }
        if (bitmapWidth >= bitmapHeight) {
            // Integer division truncates, and Math.max keeps an extreme ratio such as 1×1000 from
            // giving 0; it gives 1.
            return new ImageSize(max, Math.max(1, max * bitmapHeight / bitmapWidth));
        }
        return new ImageSize(Math.max(1, max * bitmapWidth / bitmapHeight), max);
    }
}
