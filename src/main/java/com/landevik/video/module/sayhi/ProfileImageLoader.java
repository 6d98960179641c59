/*
 * Loads avatar URLs into Fresco drawee views at a fixed resize size. One request builder and one
 * controller builder are created on first use and reused by every later call, which only swaps in
 * the new source. This lets a single instance serve many list rows.
 */
package com.landevik.video.module.sayhi;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ProfileImageLoader {
    private final int width;
    private final int height;
    private ImageRequestBuilder imageRequest;
    private PipelineDraweeControllerBuilder controllerBuilder;

    public ProfileImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadImage(SimpleDraweeView view, String icon) {
        // Null views and empty URLs are ignored, leaving whatever the view already shows.
        if (view == null || TextUtils.isEmpty(icon)) {
            return;
        }
        if (imageRequest == null) {
            // Resize and progressive-rendering options are set once here; later calls change only
            // the source.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(icon));
            requestBuilder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
            requestBuilder.setProgressiveRenderingEnabled(true);
            imageRequest = requestBuilder;
        }
        if (controllerBuilder == null) {
            controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
        }
        controllerBuilder.setImageRequest(imageRequest.setSource(Uri.parse(icon)).build());
        // A placeholder is set only when the view has none, so an existing one is kept.
        if (!view.getHierarchy().hasPlaceholderImage()) {
            view.getHierarchy().setPlaceholderImage(SayHiUtils.getPlaceholderResId());
        }
        view.setController(controllerBuilder.build());
    }
}
