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

import k.b_2;
import k.d_2;

/**
 * Holds the peer passed in the fragment arguments and the profile fetched for it.
 */
public final class VideoChatViewModel extends ViewModel {
    private MutableLiveData<UserProfile> peerInfoLiveData = new MutableLiveData<>();

    private PeerInfo peerBean;

    public final void loadArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Each call replaces peerBean. A bundle without "k_peerbean" leaves it null.
        peerBean = (PeerInfo) bundle.getParcelable("k_peerbean");
    }

    /**
     * True only when the feature flag is on, a profile has been fetched, and its intro video is
     * non-empty. It stays false until the fetch succeeds.
     */
    public final boolean isReadyToPlay() {
        VideoFeatureConfig videoFeatureConfig = VideoFeatureConfig.get();
        UserProfile value = peerInfoLiveData.getValue();
        return videoFeatureConfig.showCallingVideo
                && value != null && !TextUtils.isEmpty(value.videoIntroduction);
    }

    public final MutableLiveData<UserProfile> getPeerInfo() {
        return peerInfoLiveData;
    }

    public final PeerInfo getPeerBean() {
        return peerBean;
    }

    /**
     * Sends no request when peerBean is null. Results are delivered asynchronously.
     */
    public final void fetchPeerInfo() {
        PeerInfo peerBean = this.peerBean;
        if (peerBean != null) {
            ApiClient.createService(BabyApi.class).getBabyInfo(String.valueOf(peerBean.userId)).a(new d_2<GenericResponse<UserProfile>>() {
                @Override
                public void a(b_2<GenericResponse<UserProfile>> call, Throwable th) {
                    LogUtils.log("VideoChatActivity", th.getMessage());
                }

                @Override
                public void a(b_2<GenericResponse<UserProfile>> call, k.r<GenericResponse<UserProfile>> response) {
                    GenericResponse<UserProfile> body = response.a();
                    if (body != null) {
                        UserProfile userProfile = body.result;
                        if (userProfile != null) {
                            getPeerInfo().b(userProfile);
                            return;
                        }
                    }
                    // A missing body or result goes through the failure path, which only logs.
                    a(call, new Throwable("server response error"));
                }
            });
        }
    }
}
