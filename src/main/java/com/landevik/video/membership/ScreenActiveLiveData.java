package com.landevik.video.membership;

import androidx.lifecycle.w;

/**
 * Reports true from d() and false from e(). It keeps no other state.
 */
public class ScreenActiveLiveData extends w<Boolean> {
    @Override
    protected void d() {
        b(true);
    }

    @Override
    protected void e() {
        b(false);
    }
}
