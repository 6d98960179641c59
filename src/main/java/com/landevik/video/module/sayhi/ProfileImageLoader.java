package com.landevik.video.module.sayhi;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.m0.b.a.e_2;
import com.facebook.o0.o.c_2;

/**
 * Keeps a fixed decode size for all images. The controller builder is created once and reused, so
 * each load sets a new URI before building a fresh controller.
 */
public class ProfileImageLoader {
    private final int width;
    private final int height;
    private c_2 imageRequest;
    private e_2 controllerBuilder;

    public ProfileImageLoader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void loadImage(SimpleDraweeView view, String icon) {
        // A null view or empty URL returns without touching the view, so a recycled view keeps its
        // previous image.
        if (view == null || TextUtils.isEmpty(icon)) {
            return;
        }
        if (imageRequest == null) {
            c_2 requestBuilder = c_2.b(Uri.parse(icon));
            requestBuilder.a(new com.facebook.o0.e.e_2(width, height));
            requestBuilder.b(true);
            imageRequest = requestBuilder;
        }
        if (controllerBuilder == null) {
            controllerBuilder = com.facebook.m0.b.a.c_2.c();
        }
        controllerBuilder.a(Uri.parse(icon));
        if (!view.getHierarchy().c()) {
            view.getHierarchy().a(SayHiUtils.getIconSize());
        }
        view.setController(controllerBuilder.a());
    }
}
