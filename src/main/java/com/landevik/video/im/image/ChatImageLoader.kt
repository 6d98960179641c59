/*
 * Shows a chat image in a Fresco view and then loads the same URL again as a bitmap through
 * ImageLoader, using the view's context, for the callback.
 */
package com.landevik.video.im.image

import android.graphics.Bitmap

import com.facebook.drawee.view.SimpleDraweeView

/** Shows a chat image and hands its decoded bitmap (for its size) to the caller on the main thread. */
class ChatImageLoader {
    companion object {
        fun loadImage(view: SimpleDraweeView, url: String, onBitmap: (Bitmap?) -> Unit) {
            view.setImageURI(url)
            ImageLoader.loadBitmap(url, view.context, onBitmap)
        }
    }
}
