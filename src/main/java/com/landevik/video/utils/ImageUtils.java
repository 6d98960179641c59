package com.landevik.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.InputStream;
import java.net.URL;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** Shows the image with the postprocessor (e.g. a blur) applied. */
    public static void loadImage(SimpleDraweeView view, String url, Postprocessor postprocessor) {
        if (url == null || url.isEmpty()) {
            view.setImageURI((Uri) null);
            return;
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setPostprocessor(postprocessor)
                        .build())
                .build());
    }

    /**
     * Downloads and decodes the image at this URL on the calling thread (call it off the main
     * thread); null when it can't be read.
     */
    public static Bitmap load(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtils.e("ImageUtils", "load failed: " + url);
            return null;
        }
    }
}
