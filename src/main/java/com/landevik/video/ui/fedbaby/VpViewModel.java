/*
 * Holds two LiveData values shared by the feed pages of one activity: the id of the page that
 * should play, and a flag that pauses the current page when true.
 */
package com.landevik.video.ui.fedbaby;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class VpViewModel extends ViewModel {
    private MutableLiveData<Long> currentBabyId;
    private MutableLiveData<Boolean> playingState;

    public VpViewModel() {
        this.currentBabyId = new MutableLiveData<>();
        this.playingState = new MutableLiveData<>();
    }

    public final MutableLiveData<Long> getCurrentBabyId() {
        return this.currentBabyId;
    }

    public final MutableLiveData<Boolean> getPlayingState() {
        return this.playingState;
    }
}
