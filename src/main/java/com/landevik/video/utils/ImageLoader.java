package com.landevik.video.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows an image URL in a SimpleDraweeView, decoded at the size given at construction. An empty
 * URL clears the view.
 */
public class ImageLoader {

    private final int width;
    private final int height;

    public ImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void display(SimpleDraweeView view, String url) {
        if (url == null || url.isEmpty()) {
            view.setImageURI((Uri) null);
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build());
    }

    public void load(SimpleDraweeView view, String url) {
        display(view, url);
    }
}
