/*
 * Holds the call peer read from the fragment arguments, plus a LiveData with that peer's full
 * profile, which fetchPeerProfile loads from the server. isReadyToPlay combines the loaded profile
 * with the video feature flag.
 */
package com.landevik.video.ui.videochat;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.landevik.video.config.VideoFeatureConfig;
import com.landevik.video.network.ApiClient;
import com.landevik.video.network.api.BabyApi;
import com.landevik.video.network.response.GenericResponse;
import com.landevik.video.network.response.UserProfile;
import com.landevik.video.utils.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;

public final class VideoChatViewModel extends ViewModel {
    /**
     * Empty until a fetch succeeds. setValue in the Retrofit callback relies on Retrofit
     * delivering callbacks on the Android main thread.
     */
    private MutableLiveData<UserProfile> peerProfile = new MutableLiveData<>();

    private PeerInfo peerBean;

    public final void loadArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A missing key leaves peerBean null, which makes bindPeerDetails and fetchPeerProfile do
        // nothing.
        peerBean = (PeerInfo) bundle.getParcelable("k_peerbean");
    }

    /**
     * False before the profile arrives, when the flag is off, or when the profile has no video
     * introduction.
     */
    public final boolean isReadyToPlay() {
        VideoFeatureConfig videoFeatureConfig = VideoFeatureConfig.get();
        UserProfile value = peerProfile.getValue();
        return videoFeatureConfig.showCallingVideo
                && value != null && !TextUtils.isEmpty(value.videoIntroduction);
    }

    public final MutableLiveData<UserProfile> getPeerProfile() {
        return peerProfile;
    }

    public final PeerInfo getPeerBean() {
        return peerBean;
    }

    public final void fetchPeerProfile() {
        PeerInfo peerBean = this.peerBean;
        // Without a peer, no request is sent; the user id goes into the request as a string.
        if (peerBean != null) {
            ApiClient.createService(BabyApi.class).getBabyInfo(String.valueOf(peerBean.userId)).enqueue(new Callback<GenericResponse<UserProfile>>() {
                @Override
                public void onFailure(Call<GenericResponse<UserProfile>> call, Throwable th) {
                    LogUtils.log("VideoChatActivity", th.getMessage());
                }

                @Override
                public void onResponse(Call<GenericResponse<UserProfile>> call, retrofit2.Response<GenericResponse<UserProfile>> response) {
                    // A null body, as for an error status, or a null result is routed to
                    // onFailure, which only logs; the LiveData keeps its old value.
                    GenericResponse<UserProfile> body = response.body();
                    if (body != null) {
                        UserProfile userProfile = body.result;
                        if (userProfile != null) {
                            getPeerProfile().setValue(userProfile);
                            return;
                        }
                    }
                    onFailure(call, new Throwable("server response error"));
                }
            });
        }
    }
}
