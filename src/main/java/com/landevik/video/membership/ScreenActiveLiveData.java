package com.landevik.video.membership;

import androidx.lifecycle.MutableLiveData;

/**
 * Reports true from onActive() and false from onInactive(). It keeps no other state.
 */
public class ScreenActiveLiveData extends MutableLiveData<Boolean> {
    @Override
    protected void onActive() {
        setValue(true);
    }

    @Override
    protected void onInactive() {
        setValue(false);
    }
}
