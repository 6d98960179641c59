/*
 * Holds the recommended-user load for the dialog and hands its Resource states to an observer tied
 * to the given lifecycle.
 */
package com.landevik.video.module.sayhi;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.landevik.video.module.sayhi.resource.NetworkResource;
import com.landevik.video.module.sayhi.resource.Resource;
import com.landevik.video.module.sayhi.resource.UserListResponse;

public class SayHiViewModel extends ViewModel {
    private LiveData<Resource<UserListResponse>> liveData;

    public void observeDialogState(LifecycleOwner owner, Observer<Resource<UserListResponse>> stateObserver) {
        if (liveData != null) {
            // The previous LiveData stops reporting to this owner before a new one replaces it, so
            // a retry leaves only one active subscription.
            liveData.removeObservers(owner);
        }
        liveData = NetworkResource.create(SayHiUtils::getRecListUrl, UserListResponse::parse);
        liveData.observe(owner, stateObserver);
    }
}
